/*
 * Chooses a screen to open from a push extras string by plain substring checks against resource
 * strings. The checks run in a fixed order and the first match wins. Web links are the only case
 * that parses the extras, as JSON, to read the "action" entry that is passed to WebActivity.
 */
package com.torberel.sc.avacar.receiver.msgpush;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.li.mainpagedialog.WebActivity;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindAndCloudListActivity;
import com.torberel.sc.avacar.ui.mainservice.BookRecordActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;

import java.lang.reflect.Type;
import java.util.Map;

public class PushRouter {

    public static void dispatchAction(Context context, String extraMap) {
        // Nothing happens unless the extras mention "action". For example, extras naming both the
        // home page string and an http link open the home screen, because that check comes first.
        if (context != null && extraMap.contains("action")) {
            if (extraMap.contains(context.getString(R.string.home_page))) {
                //跳转到首页
                MainShowActivity.start(context, true);
            } else if (extraMap.contains(context.getString(R.string.maintenance))) {
                //跳转到故障
                MainShowActivity.startWithTab(context, 4, true);
            } else if (extraMap.contains(context.getString(R.string.order))) {
                //跳转到预约服务
                BookRecordActivity.start(context, true);
            } else if (extraMap.contains(context.getString(R.string.rank))) {
                //跳转到风云榜
                WindAndCloudListActivity.start(context, true);
            } else if (extraMap.contains("http")) {
                //跳转到webView
                openWebPage(context, extraMap);
            } else {
                // Extras that contain "action" but no recognised keyword fall back to the home
                // screen.
                MainShowActivity.start(context, true);
            }
        }
    }


    private static void openWebPage(Context context, String extraMap) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            // Parse failures are caught and printed, so malformed JSON opens nothing.
            Map<String, String> pageLink = gson.fromJson(extraMap, type);
            if (pageLink != null && pageLink.size() > 0) {
                WebActivity.start(context, pageLink.get("action"), -999, -999, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

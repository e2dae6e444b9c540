/*
 * Sends the push SDK's notification-opened broadcast with a JSON extraMap and checks which screen
 * the app starts for each action value. Named actions lead to fixed activities, and an action
 * holding a URL opens WebActivity with that URL in its "URL" extra.
 */
package com.torberel.sc.avacar.receiver.msgpush;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.ui.li.mainpagedialog.WebActivity;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindAndCloudListActivity;
import com.torberel.sc.avacar.ui.mainservice.BookRecordActivity;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A push notification the user opens, as the push SDK hands it to the app. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void anOpenedPushOpensTheScreenItsActionNames() throws Exception {
        assertEquals(MainShowActivity.class.getName(), opened("{\"action\":\"home\"}").getComponent().getClassName());
        Intent maintenance = opened("{\"action\":\"maintenance\"}");
        assertEquals(MainShowActivity.class.getName(), maintenance.getComponent().getClassName());
        // maintenance opens the same activity as home and differs only by the jump extra; it is
        // read with a default of 0, so a missing extra fails as 0 rather than 4.
        assertEquals(4, maintenance.getIntExtra("jump", 0));
        assertEquals(BookRecordActivity.class.getName(), opened("{\"action\":\"order\"}").getComponent().getClassName());
        assertEquals(WindAndCloudListActivity.class.getName(), opened("{\"action\":\"rank\"}").getComponent().getClassName());
        Intent page = opened("{\"action\":\"http://127.0.0.1:18080/notice.html\"}");
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/notice.html", page.getStringExtra("URL"));
    }

    /**
     * Broadcasts through the application context and returns the screen that AppFlows.nextScreen
     * reports next, so each broadcast is expected to start exactly one screen.
     */
    private static Intent opened(String extraMap) throws InterruptedException {
        MyApplication.instance.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("title", "爱车提醒").putExtra("summary", "点击查看").putExtra("extraMap", extraMap));
        return AppFlows.nextScreen(MyApplication.instance);
    }
}

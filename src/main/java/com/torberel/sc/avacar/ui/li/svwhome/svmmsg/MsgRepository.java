/*
 * Reads the cached home-user JSON from SessionStore and parses it with Gson into RespSvwAccMsg. It
 * runs synchronously on the caller's thread and calls onError when nothing is cached or parsing
 * throws.
 */
package com.torberel.sc.avacar.ui.li.svwhome.svmmsg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.util.SessionStore;

public class MsgRepository {
    public interface MsgCallback {
        void onSuccess(RespSvwAccMsg respSvwAccMsg);

        void onError();
    }

    public void loadMsg(MsgCallback callback) {

        String homeUserInfo = SessionStore.getHomeUserInfo();
        if (!TextUtils.isEmpty(homeUserInfo)) {
            try {
                Gson gson = new Gson();
                RespSvwAccMsg respMsg = gson.fromJson(homeUserInfo, RespSvwAccMsg.class);
                if (callback != null) {
                    callback.onSuccess(respMsg);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError();
                }
            }
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }
}

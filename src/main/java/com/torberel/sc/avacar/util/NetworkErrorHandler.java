/*
 * Maps a failed network call to a reaction: a forced logout or a toast message.
 */
package com.torberel.sc.avacar.util;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkErrorHandler {

    public static void handleNetworkError(Throwable e) {

        // A Gson syntax error where an array or object was expected but a string arrived means the
        // body was not the expected JSON. That case triggers forceLogout; other JSON errors are
        // ignored.
        if (e instanceof com.google.gson.JsonSyntaxException) {
            if (e.getMessage().contains("Expected BEGIN_ARRAY but was STRING")
                    || e.getMessage().contains("Expected BEGIN_OBJECT but was STRING")) {
                LogoutHandler.forceLogout();
            }


        } else if (e instanceof SocketTimeoutException) {
            // Timeouts, unknown hosts and HTTP 500, 404 and 401 all show the same request_timeout
            // message. Other HTTP codes and other exception types show nothing.
            ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.request_timeout));
        } else if (e instanceof retrofit2.HttpException) {
            if (e.getMessage().contains("HTTP 500")) {
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.request_timeout));
            } else if (e.getMessage().contains("HTTP 404")) {
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.request_timeout));
            } else if (e.getMessage().contains("HTTP 401")) {
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.request_timeout));
            }
        } else if (e instanceof UnknownHostException) {
            ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.request_timeout));
        }
    }
}

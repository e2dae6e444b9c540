/*
 * Receives callbacks from the push SDK's MessageReceiver. Notification arrival, raw messages,
 * removal and in-app delivery are accepted and do nothing. Only two callbacks do work: opening a
 * notification, and clicking one that has no jump action. Both hand the raw extras string to
 * PushRouter.dispatchAction, which picks the screen to open.
 */
package com.torberel.sc.avacar.receiver.msgpush;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public class MsgRecever extends MessageReceiver {

    /**
     * 推送通知回调
     */
    @Override
    public void onNotification(Context context,
                                  String title,
                                  String summary,
                                  Map<String, String> extraMap) {

    }

    /**
     * 推送消息回调
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {

    }

    /**
     * 推送通知打开回调
     */
    @Override
    protected void onNotificationOpened(Context context,
                                        String title,
                                        String summary,
                                        String extraMap) {
        // Here the extras arrive as one string rather than a map, which is the form PushRouter
        // searches for substrings and parses as JSON for web links.
        PushRouter.dispatchAction(context, extraMap);
    }

    /**
     * 推送通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 应用内收到通知回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context,
                                               String title,
                                               String summary,
                                               Map<String, String> extraMap,
                                               int openType,
                                               String openActivity,
                                               String openUrl) {
    }

    /**
     * 无跳转动作的通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context,
                                                     String title,
                                                     String summary,
                                                     String extraMap) {
        // Shares routing with the opened callback, so a notification without its own jump action
        // still lands on a screen chosen from its extras.
        PushRouter.dispatchAction(context, extraMap);
    }
}

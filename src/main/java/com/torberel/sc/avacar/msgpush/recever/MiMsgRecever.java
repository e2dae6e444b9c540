/*
 * Adds no behaviour of its own; everything comes from MiPushBroadcastReceiver.
 */
package com.torberel.sc.avacar.msgpush.recever;

import com.alibaba.sdk.android.push.MiPushBroadcastReceiver;

public class MiMsgRecever extends MiPushBroadcastReceiver {
}

package com.torberel.sc.avacar.receiver.msgpush;

import com.alibaba.sdk.android.push.MiPushBroadcastReceiver;

/**
 * 小米厂商通道接收类
 */
public class MiMsgRecever extends MiPushBroadcastReceiver {
}

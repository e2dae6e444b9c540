package com.torberel.sc.avacar.receiver.msgpush;

import com.alibaba.sdk.android.push.HuaWeiReceiver;

/**
 * 华为厂商通道接收类
 */
public class HuaWeiMsgRecever extends HuaWeiReceiver {
}

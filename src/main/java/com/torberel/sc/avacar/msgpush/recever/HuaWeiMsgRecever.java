/*
 * Adds no behaviour of its own; everything comes from HuaWeiReceiver.
 */
package com.torberel.sc.avacar.msgpush.recever;

import com.alibaba.sdk.android.push.HuaWeiReceiver;

public class HuaWeiMsgRecever extends HuaWeiReceiver {
}

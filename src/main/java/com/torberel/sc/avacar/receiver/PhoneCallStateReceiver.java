/*
 * Records call state in secure preferences under the key isCalling. An idle phone stores "1" and
 * an off-hook phone stores "0", while a ringing phone leaves the stored value unchanged.
 */
package com.torberel.sc.avacar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.util.SecurePrefs;

public class PhoneCallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        action = getResultData();
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // 响铃时不记录
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Writes use the application context rather than the context passed to onReceive.
            SecurePrefs.putSecureString(MyApplication.getAppContext(),
                    "isCalling", "1");
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            SecurePrefs.putSecureString(MyApplication.getAppContext(),
                    "isCalling", "0");

        }
    }

}

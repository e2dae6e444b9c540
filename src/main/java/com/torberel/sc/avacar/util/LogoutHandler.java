/*
 * Logs the user out in two stages. It first clears the stored parking, trip and vehicle values at
 * once. It then posts a task through MainThreadUtil.postDelayed that, about one second later,
 * clears the session tokens and images, shows the please_login_again toast and calls
 * ResponseErrorHandler.logout().
 */
package com.torberel.sc.avacar.util;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;

public class LogoutHandler {

    /**
     * Set on the first call, so later calls return at once; nothing in this class resets it.
     */
    public static boolean loggingOut = false;

    public static void forceLogout() {
        try {
            if (loggingOut) {
                return;
            }
            loggingOut = true;
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkPlace", "");//上次停车地址
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkTime", "");//上次停车时间
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastParkTimeSec", "");
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "TripOilWear", "");//上次trip查询油耗
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "TripMileage", "");
            //寻车记录
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastCarLat", "");
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "LastCarLng", "");
            SecurePrefs.putSecureString(MyApplication.getAppContext(), "PlateNumber", "");

            MainThreadUtil.postDelayed(()-> {
                // Going through setToken also replaces SessionStore's in-memory token, not just
                // the stored copy.
                SessionStore.setToken("");
                SessionStore.setWebToken("");
                SessionStore.setUserIcon("");
                SessionStore.setVehicleImg("");
                ToastUtils.showToast(MyApplication.getAppContext().getString(R.string.please_login_again));
                ResponseErrorHandler.logout();
            }, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

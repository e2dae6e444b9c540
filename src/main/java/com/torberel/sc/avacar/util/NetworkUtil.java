/*
 * Answers connectivity questions from the active network, reading it afresh on each call, so one
 * stateless singleton serves the whole app. The two checks take the caller's context, while
 * getNetworkType and getNetIntensity use the application context. getNetworkType sorts the mobile
 * subtype into a generation code; getNetIntensity reads the WiFi RSSI when WiFi is connected and
 * the telephony signal level otherwise.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.torberel.sc.avacar.MyApplication;

/**
 * Network state from the ConnectivityManager: whether a network is up, its type, and its signal
 * level for the analytics events.
 */
public class NetworkUtil {

    private static final NetworkUtil INSTANCE = new NetworkUtil();

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A WiFi network that is still connecting does not count.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 1 WiFi, 2 2G, 3 3G, 4 4G or newer; 0 for no network or an unknown type.
     */
    public int getNetworkType() {
        NetworkInfo info = activeNetwork(MyApplication.getAppContext());
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connected networks that are neither WiFi nor mobile, such as Ethernet, give 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The subtype is the radio technology: HSPAP, for example, falls in the 3 group, and LTE
        // or NR gives 4. Any subtype not listed gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Signal level 0 (none) to 4 (full) of the current network, as text; "" when it can't be read.
     */
    public String getNetIntensity() {
        Context context = MyApplication.getAppContext();
        try {
            if (isWifi(context)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The RSSI is bucketed into five levels, so the result is 0 to 4, like the
                // telephony level.
                return String.valueOf(WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5));
            }
            // This branch runs whenever WiFi is not connected, including when no network is up at
            // all.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm == null ? null : tm.getSignalStrength();
            return strength == null ? "" : String.valueOf(strength.getLevel());
        } catch (RuntimeException e) {
            return "";
        }
    }
}

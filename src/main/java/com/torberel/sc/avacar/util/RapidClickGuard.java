/*
 * Debounces clicks with one static timestamp shared by both methods.
 */
package com.torberel.sc.avacar.util;

public class RapidClickGuard {
    private static long lastCheckTime = 0;

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        // A click is fast when the time since the last accepted click is above 0 and below 1500
        // ms. Only accepted clicks move the timestamp, so clicks at t+1000 and t+1600 after an
        // accepted click at t give true, then false.
        boolean fast = 0 < now - lastCheckTime && now - lastCheckTime < 500 * 3;
        if (!fast) {
            lastCheckTime = now;
        }
        return fast;
    }

    public static boolean isRapidClickWithin(long duration) {
        long now = System.currentTimeMillis();
        boolean fast = 0 < now - lastCheckTime && now - lastCheckTime < duration;
        if (!fast) {
            lastCheckTime = now;
        }
        return fast;
    }
}

/*
 * Turns millisecond timestamps, or the current time, into display strings with fixed
 * SimpleDateFormat patterns, some of them with Chinese year, month and day markers. Each method
 * builds its own SimpleDateFormat, so no formatter is shared between threads. All methods use the
 * device's default time zone and locale. The Safe variants and formatYearFromString catch errors
 * and return a fallback instead of throwing.
 */
package com.torberel.sc.avacar.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    public static String formatCurrentYearMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    public static String formatYearMonth(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String formatNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    public static String formatDateCn(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Shows month and day only, without the year.
     */
    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * On failure it returns the raw millisecond value as text, so the caller still gets a
     * non-empty string.
     */
    public static String formatTimeSafe(long time) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date tradedate = new Date(time);
            date = sdf.format(tradedate);
        } catch (Exception e) {
            e.printStackTrace();
            date = "" + time;
        }
        return date;
    }

    public static String formatDateSafe(long time) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date tradedate = new Date(time);
            date = sdf.format(tradedate);
        } catch (Exception e) {
            e.printStackTrace();
            date = "" + time;
        }
        return date;
    }

    /**
     * Expects epoch milliseconds as decimal text. Any input that Long.parseLong rejects, including
     * null, is returned unchanged, so "abc" comes back as "abc".
     */
    public static String formatYearFromString(String time) {
        String date = time;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            Date tradedate = new Date(Long.parseLong(time));
            date = sdf.format(tradedate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDateMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date tradedate = new Date(time);
        return sdf.format(tradedate);
    }

    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date tradedate = new Date(time);
        return sdf.format(tradedate);
    }

    public static String formatCurrentYearMonthDash() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Uses 24-hour HH, so an afternoon time shows as 15:30 rather than 3:30.
     */
    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date tradedate = new Date(time);
        return sdf.format(tradedate);
    }
}

/*
 * Small static helpers for rounding, blank checks, VIN masking and truncation, app version lookup,
 * number formatting and digit extraction.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;

import java.math.BigDecimal;

public class Utils2 {
    /**
     * 浮点数四舍五入，保留scale位小数
     */
    public static Double roundDouble(double input, int scale) {
        try {
            // new BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 becomes
            // 2.67, not 2.68. A NaN or infinite input throws, is logged and is returned unchanged.
            BigDecimal value = new BigDecimal(input);
            value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);// 保留小数位数,采用四舍五入的方式。
            return value.doubleValue();
        } catch (Exception ex) {
            Logger.print("BIG_DECAIMAL", "input: " + input);
            Logger.print("BIG_DECAIMAL", "e: " + ex);
        }
        return input;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || "".equals(str.trim());
    }

    /**
     * 第4到第7位显示*，vin屏蔽
     *
     * @param text
     * @return
     */
    public static String maskMiddle(String text) {
        if (isEmpty(text)) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Indexes 3 to 6 are masked, so "ABCDEFGH" becomes "ABC****H"; a text of 3 characters
            // or fewer comes back unchanged.
            if (i >= 3 && i < 7) {
                result.append("*");
            } else {
                char c = text.charAt(i);
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * 获取应用的版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String appVersionName = "No Version Name";
        try {
            appVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return appVersionName;
    }

    /**
     * 格式化数字，超过1万保留一位小数，1.0万
     * @param target
     * @return
     */
    public static String formatNumber(double target){
        // 12345 becomes 1.2345, is rounded to 1.2 and shown as "1.2万", and 10000 gives "1.0万";
        // below 10000 the fraction is cut off, so 9999.9 gives "9999".
        return target>=10000.0?(roundDouble(target/10000,1) + "万"):(String.valueOf((int)target));
    }

    /**
     * 截取VIN码前8位字符
     * @param vin
     * @return
     */
    public static String truncateTo8(String vin){
        // Null or blank input is returned as given, not as an empty string.
        if(isEmpty(vin)) return vin;
        if(vin.length()<8) return vin;
        return vin.substring(0,8);
    }

    /** Only the digits 0-9 of the text, in order; "" for null. */
    public static String extractDigits(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^0-9]", "");
    }
}

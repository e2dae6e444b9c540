/*
 * Rounds a float to one decimal and drops a ".0" ending, so 12.0f gives "12" and 3.46f gives
 * "3.5".
 */
package com.torberel.sc.avacar.ui.li.windcloudlist;

public class NumberFormatter {
    public static String formatTrimmed(float value) {
        String formatted = String.format("%.1f", value);
        String[] parts = formatted.split("\\.");
        if (parts.length == 2 && "0".equals(parts[1])) {
            return parts[0];
        } else {
            return formatted;
        }
    }
}

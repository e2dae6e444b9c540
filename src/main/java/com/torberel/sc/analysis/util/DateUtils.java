/*
 * Formats the current time with a new SimpleDateFormat on each call, so no instance of that
 * non-thread-safe class is shared.
 */
package com.torberel.sc.analysis.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Now, in the given SimpleDateFormat pattern. */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

/*
 * Date formatting helpers holding one SimpleDateFormat per thread for each of three patterns,
 * because a shared SimpleDateFormat is not safe across threads. getDateOffset builds on formatDate
 * to give a day relative to now.
 */
package com.torberel.sc.avacar.log.file;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateUtils2 {
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public static String formatDate(Date date) {
        return formatDateWith(date, dateFormat.get());
    }

    public static String formatDateWith(Date date, SimpleDateFormat formatter) {
        // A null formatter falls back to the full date-time pattern, and a null date gives an
        // empty string instead of an exception.
        formatter = formatter != null ? formatter : dateTimeFormat.get();
        return date == null ? "" : formatter.format(date);
    }

    public static String getDateOffset(int offset) {
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls over months and years. An offset of -7 on the third of a month yields
        // a date in the previous month, formatted yyyy-MM-dd.
        date.add(Calendar.DATE, offset);
        return formatDate(date.getTime());
    }
}

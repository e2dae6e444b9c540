/*
 * Holds shared static SimpleDateFormat instances, one per display or file-name pattern, plus a
 * Calendar and a log tag, all created once when the class loads and reused by every caller.
 */
package com.torberel.sc.avacar.connectivity.helper;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Formatters for time and date.
 */
@SuppressLint("SimpleDateFormat")
public class DateFormatters {
	
	/**
	 * Each formatter is built with the single-pattern constructor, so it uses the device's default
	 * locale and time zone at class load.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * The only public formatter here, so other classes can format or parse ISO-style
	 * year-month-day strings through it directly.
	 */
	public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static SimpleDateFormat dateTimeCommaFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");

	private static SimpleDateFormat dateTimeShortFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/**
	 * In SimpleDateFormat "mm" is minute-of-hour, not month, so this prints the minute followed by
	 * the year; monthYearFormat below uses "MM" for the month.
	 */
	private static SimpleDateFormat minuteYearFormat = new SimpleDateFormat("mm/yyyy");
	private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM/yyyy");
	private static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
	/**
	 * "MMMM" yields the full month name and "MMM" below the abbreviated one, both in the default
	 * locale.
	 */
	private static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");

	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat monthShortFormat = new SimpleDateFormat("MMM");


	private static final Calendar calendar = Calendar.getInstance();
	private static final String logTag = DateFormatters.class.getSimpleName();


}

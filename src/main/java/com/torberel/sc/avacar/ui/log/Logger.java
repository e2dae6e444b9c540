/*
 * Writes error and info messages to logcat under one shared tag, gated by a static switch.
 */
package com.torberel.sc.avacar.ui.log;

import android.util.Log;

public class Logger {

	private static boolean enabled=true;

	public static void error(String msg) {
		if(enabled) {
			Log.e("log_" + "li", msg);
		}
	}

	public static void info(String msg) {
		if(enabled) {
			Log.i("log_" + "li", msg);
		}
	}
}

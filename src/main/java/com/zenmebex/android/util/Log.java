/*
 * Static shortcuts to android.util.Log: info messages go under the caller's tag, and throwables
 * are logged as errors with their stack trace under one fixed tag.
 */
package com.zenmebex.android.util;

/**
 * Logging through android.util.Log.
 */
public class Log {

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void printStackTrace(Throwable throwable) {
		android.util.Log.e("com.CJB.gd.events", throwable.toString(), throwable);
	}

}

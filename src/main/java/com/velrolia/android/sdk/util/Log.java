/*
 * Static logging front that writes to the platform log when LOG_LEVEL is high enough. For errors
 * only, it also starts an ErrorReportTask when REPORT_LEVEL is at least LEVEL_ERROR and context
 * has been set. All settings are mutable statics, so a change applies to every caller.
 */
package com.velrolia.android.sdk.util;

import android.content.Context;

import com.velrolia.android.sdk.AditionView;
import com.velrolia.android.sdk.Constants;
import com.velrolia.android.sdk.ErrorReportTask;

/**
 * The SDK's log. Errors are also reported to the error reporting server when the report level
 * asks for it.
 */
public class Log {
	public static final int LEVEL_OFF = 0;
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_DEBUG = 2;

	public static Context context;
	public static AditionView aditionView;
	public static int LOG_LEVEL = LEVEL_DEBUG;
	/**
	 * Reporting stays off until raised; even then, report does nothing while context is null.
	 */
	public static int REPORT_LEVEL = LEVEL_OFF;

	public static void d(String message) {
		d(Constants.LOG_TAG, message);
	}

	public static void d(String tag, String message) {
		if (LOG_LEVEL >= LEVEL_DEBUG) {
			android.util.Log.d(tag, String.valueOf(message));
		}
	}

	public static void e(String message) {
		e(Constants.LOG_TAG, message);
	}

	public static void e(String tag, String message) {
		if (LOG_LEVEL >= LEVEL_ERROR) {
			android.util.Log.e(tag, String.valueOf(message));
		}
		// Sits outside the level check, so reporting depends only on REPORT_LEVEL, even when
		// LOG_LEVEL is LEVEL_OFF.
		report(message, "");
	}

	public static void e(Throwable throwable) {
		// String.valueOf turns a null throwable into the message "null" instead of throwing.
		e(throwable, String.valueOf(throwable));
	}

	public static void e(String message, Throwable throwable) {
		e(throwable, message);
	}

	public static void e(Throwable throwable, String message) {
		if (LOG_LEVEL >= LEVEL_ERROR) {
			android.util.Log.e(Constants.LOG_TAG, String.valueOf(message), throwable);
		}
		// The stack trace goes with the report, whereas the message-only overloads send "".
		report(message, android.util.Log.getStackTraceString(throwable));
	}

	private static void report(String message, String stackTrace) {
		if (REPORT_LEVEL >= LEVEL_ERROR && context != null) {
			new ErrorReportTask(context, aditionView).execute(String.valueOf(message), stackTrace);
		}
	}
}

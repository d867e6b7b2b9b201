package com.dorvavo.magclonerbase.network;

import android.content.Context;
import android.util.Log;

/**
 * Reports problems the user can't fix (e.g. products missing from the store). Reports go to the
 * Android log.
 */
public class ErrorReporter {

	private static final String TAG = "ErrorReporter";
	private static ErrorReporter instance;

	/**
	 * One instance for the process, created on the first call.
	 */
	public static synchronized ErrorReporter getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void report(String subject, String body) {
		// Logged at error level as "subject: body".
		Log.e(TAG, subject + ": " + body);
	}
}

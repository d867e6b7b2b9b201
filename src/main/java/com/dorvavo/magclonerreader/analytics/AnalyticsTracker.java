package com.dorvavo.magclonerreader.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Named events. Analytics services are not rebuilt: events go to the Android log.
 */
public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	/**
	 * The context is not used. The three parts are joined with " / ", and a null part prints as
	 * null.
	 */
	public static void trackEvent(Context context, String category, String action, String label) {
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void trackEvent(Context context, String name, boolean timed) {
		Log.i(TAG, name + (timed ? " (timed)" : ""));
	}
}

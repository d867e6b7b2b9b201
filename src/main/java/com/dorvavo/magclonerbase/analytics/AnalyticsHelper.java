package com.dorvavo.magclonerbase.analytics;

import android.content.Context;
import android.util.Log;

import com.dorvavo.magclonerreader.datamodel.Magazine;

/**
 * Screen and purchase tracking. Analytics services are not rebuilt: events go to the Android log.
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";
	private static AnalyticsHelper instance;

	public static synchronized AnalyticsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsHelper();
		}
		return instance;
	}

	public void trackScreen(String screenName) {
		Log.i(TAG, "Screen: " + screenName);
	}

	public void trackMagazineScreen(String screenName, Magazine magazine) {
		Log.i(TAG, "Screen: " + screenName + " - " + magazine.getName());
	}
}

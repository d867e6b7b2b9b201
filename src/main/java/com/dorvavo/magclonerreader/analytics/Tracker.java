/*
 * Turns issue views, subscription starts and picker link taps into single log lines under one tag;
 * an instance keeps no state of its own, so a new one can be made wherever needed.
 */
package com.dorvavo.magclonerreader.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;

/**
 * Reading and purchase events. Analytics services are not rebuilt: events go to the Android log.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	public void trackIssueViewed(Context context, String issueName, int titleId, Configuration configuration, int issueId, boolean custom) {
		// Any orientation other than landscape, an undefined one included, is logged as portrait,
		// and custom is added only when the flag is set.
		Log.i(TAG, "Issue viewed: " + issueName + " (title " + titleId + ", issue " + issueId + (custom ? ", custom" : "")
				+ (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ", landscape)" : ", portrait)"));
	}

	public void trackSubscriptionStart(String sku) {
		Log.i(TAG, "Subscription start: " + sku);
	}

	public void trackPickerLink(Issue issue, Picker picker) {
		Log.i(TAG, "Link: " + picker.Url + " (issue " + issue.getId() + ", picker " + picker.Id + ")");
	}
}

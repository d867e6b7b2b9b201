/*
 * Sends screen views and purchases to the Android log under the tag AnalyticsHelper. A single
 * shared instance is made on first use. Each track method writes one info line.
 */
package com.dorvavo.magclonerbase.analytics;

import android.content.Context;
import android.util.Log;

import com.dorvavo.magclonerbase.billing.Purchase;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;

/**
 * Screen and purchase tracking. Analytics services are not rebuilt: events go to the Android log.
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";
	private static AnalyticsHelper instance;

	/**
	 * The context is not read. Because the method is synchronized, concurrent first calls still
	 * create just one instance.
	 */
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
		// The magazine must not be null, since its name goes into the line.
		Log.i(TAG, "Screen: " + screenName + " - " + magazine.getName());
	}

	/** The issue may be null; the purchase's payload is the issue id. */
	public void trackIssuePurchase(Issue issue, Purchase purchase) {
		// Only the purchase is read: its sku and its developer payload, which is the issue id. For
		// example, sku "issue_12" with payload "12" logs "Issue purchase: issue_12 - issue 12".
		Log.i(TAG, "Issue purchase: " + purchase.getSku() + " - issue " + purchase.getDeveloperPayload());
	}

	public void trackSubscriptionPurchase(SubsInfoAppData subsInfo, Purchase purchase, Context context) {
		// The month count comes from subsInfo, so it must not be null. The context is not read.
		Log.i(TAG, "Subscription purchase: " + purchase.getSku() + " - " + subsInfo.getNumberOfMonths() + " months");
	}

	public void trackCreditPurchase(SubsInfoAppData subsInfo, Purchase purchase) {
		Log.i(TAG, "Credit purchase: " + purchase.getSku() + " - " + subsInfo.getNumberOfIssues() + " issues");
	}
}

package com.dorvavo.magclonerbase.purchasing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store prices by sku, kept in SharedPreferences.
 */
public class PriceStore {

	private static SharedPreferences getPreferences(Context context) {
		// One private file holds every price, keyed by sku.
		return context.getSharedPreferences("PriceStore", Context.MODE_PRIVATE);
	}

	/** Null when no price is stored. */
	public static String getPrice(Context context, String sku) {
		return getPreferences(context).getString(sku, null);
	}

	public static void savePrice(Context context, String sku, String price) {
		// apply writes in the background. A later getPrice in the same process already sees the
		// new price.
		getPreferences(context).edit().putString(sku, price).apply();
	}
}

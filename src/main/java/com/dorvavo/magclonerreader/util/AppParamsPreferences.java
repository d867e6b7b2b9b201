/*
 * Saves four visibility flags from an AppParams object into a SharedPreferences store and reads
 * each one back. A flag that has never been saved reads as true. save writes all four flags
 * through one editor and calls apply, which updates the in-memory values at once and writes them
 * to disk in the background.
 */
package com.dorvavo.magclonerreader.util;

import android.content.SharedPreferences;

import com.dorvavo.magclonerreader.datamodel.v5.AppParams;

public class AppParamsPreferences {

	public static final String PREFS_NAME = "ParamPrefs";

	static final String KEY_LOGIN = "showlogin";
	static final String KEY_VOUCHERS = "voucher";
	static final String KEY_SHOW_PURCHASING = "showpurchasing";
	static final String KEY_SHOW_WELCOME = "showwelcome";

	private SharedPreferences preferences;

	public AppParamsPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void save(AppParams params){
		SharedPreferences.Editor preferencesEditor = preferences.edit();

		preferencesEditor.putBoolean(KEY_LOGIN, params.ShowLogin);
		preferencesEditor.putBoolean(KEY_SHOW_PURCHASING, params.ShowPurchasing);
		preferencesEditor.putBoolean(KEY_VOUCHERS, params.ShowVouchers);
		preferencesEditor.putBoolean(KEY_SHOW_WELCOME, params.ShowWelcomeScreen);

		preferencesEditor.apply();
	}

	public boolean isLoginShown(){
		return preferences.getBoolean(KEY_LOGIN, true);
	}

	public boolean isPurchasingShown() { return preferences.getBoolean(KEY_SHOW_PURCHASING, true); }

	public boolean isVouchersShown() {
		return preferences.getBoolean(KEY_VOUCHERS, true);
	}

	public boolean isWelcomeShown() {
		return preferences.getBoolean(KEY_SHOW_WELCOME, true);
	}

	/**
	 * Reads the same key as isPurchasingShown, so the two methods always return the same value.
	 */
	public boolean isPurchasingAvailable(){
		return preferences.getBoolean(KEY_SHOW_PURCHASING, true);
	}


}

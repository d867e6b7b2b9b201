/*
 * Stores the signed-in user as Gson JSON under one key in private SharedPreferences. save writes
 * the value of a GetLogin, replacing any user stored before. getUserDetails reads that value back,
 * so each new AccountData sees the latest save.
 */
package com.dorvavo.magclonerreader.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvavo.magclonerreader.datamodel.UserDetails;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.google.gson.Gson;

/**
 * The signed-in user, kept in SharedPreferences.
 */
public class AccountData {

	static final String PREFS_NAME = "AccountPrefs";
	static final String KEY_USER = "user";

	private final Context context;

	public AccountData(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * With nobody signed in, details without a user guid.
	 */
	public UserDetails getUserDetails() {
		// With no stored user, the default "{}" parses to a UserDetails whose fields stay unset.
		UserDetails details = new Gson().fromJson(getPreferences(context).getString(KEY_USER, "{}"), UserDetails.class);
		// A stored "null", which Gson writes for a login with a null value, parses to null and
		// falls back to empty details.
		return details != null ? details : new UserDetails();
	}

	public static void save(Context context, GetLogin login) {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		getPreferences(context).edit().putString(KEY_USER, new Gson().toJson(login.value)).apply();
	}
}

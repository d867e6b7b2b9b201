/*
 * Reads three access flags from the given SharedPreferences, each with its own default when unset.
 */
package com.dorvavo.magclonerreader.preferences;

import android.content.SharedPreferences;

/**
 * The app's access settings, read from the preferences it is given.
 */
public class PreferencesWrapper {

	/**
	 * Package-private, so other classes in this package can write these keys.
	 */
	static final String KEY_RESTRICTION_DISABLED = "restrictiondisabled";
	static final String KEY_ANONYMOUS_RESTRICTION = "anonymousrestriction";
	static final String KEY_LATEST_ISSUES_ACCESS = "latestissuesaccess";

	private final SharedPreferences preferences;

	public PreferencesWrapper(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isRestrictionDisabled() {
		return preferences.getBoolean(KEY_RESTRICTION_DISABLED, false);
	}

	public boolean isAnonymousRestrictionEnabled() {
		// Unlike the restriction flag, which defaults to false, this one and the latest-issues
		// flag default to true.
		return preferences.getBoolean(KEY_ANONYMOUS_RESTRICTION, true);
	}

	public boolean isLatestIssuesAccessEnabled() {
		return preferences.getBoolean(KEY_LATEST_ISSUES_ACCESS, true);
	}
}

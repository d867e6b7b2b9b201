/*
 * Stores the double-page setting and each issue's last page in the private "ReaderPrefs" file.
 * Custom and standard reading positions are kept under separate keys. The static methods take a
 * Context, and the instance methods use the one given to the constructor.
 */
package com.dorvavo.magclonerreader.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvavo.magclonerreader.datamodel.Issue;

/**
 * The reader's settings and the read position of each issue, custom and standard apart.
 */
public class ReaderPreferences {

	public static final String PREFS_NAME = "ReaderPrefs";
	static final String KEY_DOUBLE_PAGE = "doublepage";

	private final Context context;

	public ReaderPreferences(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String lastPageKey(Issue issue, boolean custom) {
		// For an issue with id 42, a custom position is kept under "lastpage_custom_42" and a
		// standard one under "lastpage_42", so the two never overwrite each other.
		return (custom ? "lastpage_custom_" : "lastpage_") + issue.getId();
	}

	public static int getLastPage(Context context, Issue issue, boolean custom) {
		// An issue never saved reads as page 0.
		return getPreferences(context).getInt(lastPageKey(issue, custom), 0);
	}

	public static void saveLastPage(Context context, Issue issue, int page, boolean custom) {
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		getPreferences(context).edit().putInt(lastPageKey(issue, custom), page).apply();
	}

	public void setReadPosition(Issue issue, int page, boolean custom) {
		saveLastPage(context, issue, page, custom);
	}

	public boolean isDoublePage() {
		return getPreferences(context).getBoolean(KEY_DOUBLE_PAGE, false);
	}
}

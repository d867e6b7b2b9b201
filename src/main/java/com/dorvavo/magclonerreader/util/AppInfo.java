/*
 * Reads the app's build-time settings from resources on each call: sharing options, the title id,
 * whether the app has a single title and whether login is embedded. getSingleTitle builds a
 * Magazine from the title resources. Nothing is cached.
 */
package com.dorvavo.magclonerreader.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.datamodel.Magazine;

/**
 * The app's configuration, from its resources: its title, login and sharing settings.
 */
public class AppInfo {

	private final Context context;

	public AppInfo(Context context) {
		this.context = context;
	}

	public boolean usesAlternateShareText() {
		return context.getResources().getBoolean(AppResourceIds.bool.share_alternate_text);
	}

	public boolean hasShareUrlOverride() {
		// An empty share_url string means no override; any other text counts as one.
		return !TextUtils.isEmpty(context.getString(AppResourceIds.string.share_url));
	}

	public int getTitleId() {
		return context.getResources().getInteger(AppResourceIds.integer.title_id);
	}

	public boolean isSingleTitle() {
		return context.getResources().getBoolean(AppResourceIds.bool.single_title);
	}

	public boolean isEmbeddedLogin() {
		return context.getResources().getBoolean(AppResourceIds.bool.embedded_login);
	}

	public Magazine getSingleTitle() {
		// A new Magazine on each call, with just these four fields set.
		Magazine magazine = new Magazine();
		magazine.TitleId = getTitleId();
		magazine.Name = context.getString(AppResourceIds.string.title_name);
		magazine.TitleGuid = context.getString(AppResourceIds.string.title_guid);
		magazine.CountryCode = context.getString(AppResourceIds.string.title_country_code);
		return magazine;
	}
}

/*
 * Each provider is unscoped and builds a new object for each injection. Every provider but the
 * tracker's is given this activity, and each orientation resolver is given the module's one
 * preferences object.
 */
package com.dorvavo.magclonerreader.injection.modules;

import android.app.Activity;

import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.preferences.ReaderPreferences;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver;
import com.dorvavo.magclonerreader.requests.AppComponent;
import com.dorvavo.magclonerreader.util.ImageQuality;

import dagger.Module;
import dagger.Provides;

/**
 * What a reader activity needs; with null preferences the activity's own reader preferences are
 * used.
 */
@Module
public class ReaderActivityModule {

	private final Activity activity;
	private final ReaderPreferences preferences;

	public ReaderActivityModule(Activity activity, ReaderPreferences preferences) {
		this.activity = activity;
		// Built once here, so every resolver from this module shares the same preferences object.
		this.preferences = preferences != null ? preferences : new ReaderPreferences(activity);
	}

	@Provides
	ImageQuality provideImageQuality() {
		return new ImageQuality(activity);
	}

	@Provides
	AppComponent provideDataService() {
		return new AppComponent(activity);
	}

	@Provides
	OrientationResolver provideOrientationResolver() {
		return new OrientationResolver(preferences);
	}

	@Provides
	Tracker provideTracker() {
		return new Tracker();
	}
}

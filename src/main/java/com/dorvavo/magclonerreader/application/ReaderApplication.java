package com.dorvavo.magclonerreader.application;

import android.app.Application;

import com.dorvavo.magclonerreader.injection.components.ApplicationComponent;
import com.dorvavo.magclonerreader.injection.components.DaggerApplicationComponent;
import com.dorvavo.magclonerreader.injection.modules.ApplicationModule;

/**
 * The application: it holds the one dependency component.
 */
public class ReaderApplication extends Application {

	private ApplicationComponent appComponent;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appComponent = DaggerApplicationComponent.builder()
				.applicationModule(new ApplicationModule(this))
				.build();
	}

	/**
	 * This is null until onCreate has built it.
	 */
	public ApplicationComponent getAppComponent() {
		return appComponent;
	}

	/**
	 * This is null until onCreate runs. An application has one instance per process, so this holds
	 * the running one.
	 */
	private static ReaderApplication instance;

	/**
	 * The running application, for code that has no context of its own.
	 */
	public static ReaderApplication getInstance() {
		return instance;
	}
}

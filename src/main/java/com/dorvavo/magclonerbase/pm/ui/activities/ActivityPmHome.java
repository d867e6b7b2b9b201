package com.dorvavo.magclonerbase.pm.ui.activities;

import android.os.Bundle;

import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.ui.BaseActivity;
import com.dorvavo.magclonerreader.util.AppInfo;
import com.pacificmagazines.bridetobe.R;

/**
 * The base of the home screens: the signed-in account, the app config and a layout whose
 * content_frame holds the screen's fragment.
 */
public abstract class ActivityPmHome extends BaseActivity {
	protected AccountData accountData;
	protected AppInfo appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are created before setupHeader, so overrides can read them.
		accountData = new AccountData(this);
		appConfig = new AppInfo(this);
		setContentView(R.layout.activity_pm_home);
		setupHeader();
		// Runs only after the layout and header exist, so restoreState can use them. A fresh start
		// skips it.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header follows changes made while the screen was away.
		updateHeader();
	}

	/**
	 * The header is set up once and brought up to date on each resume; by default there is none.
	 */
	protected void setupHeader() { }

	protected void updateHeader() { }

	/**
	 * Called only with a non-null saved state.
	 */
	public abstract void restoreState(Bundle savedInstanceState);

	/**
	 * The store for a magazine. The read-only screens have none and hide its menu item.
	 */
	public void openStore(Magazine magazine, boolean toggle) { }
}

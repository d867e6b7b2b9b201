package com.dorvavo.magclonerbase.pm.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dorvavo.magclonerreader.util.AppInfo;

/**
 * The base of the home screens' fragments: the app config, and the host told of an embedded login.
 */
public class PmBaseFragment extends Fragment {

	public interface LoginCallback {
		void onLoginComplete(boolean newAccount);
	}

	protected AppInfo appConfig;
	/** The host activity, when it is a LoginCallback. */
	protected LoginCallback loginCallback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Rebuilt on each attach from the new host.
		appConfig = new AppInfo(context);
		// Stays null when the host is not a LoginCallback, so callers must check for null before
		// use.
		if (context instanceof LoginCallback) {
			loginCallback = (LoginCallback) context;
		}
	}
}

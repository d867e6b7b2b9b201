/*
 * Home activity for read-only mode. It owns a DownloadManager whose handler reports issue updates
 * to the fragment in android.R.id.content, and it chooses that fragment on a fresh start. Users
 * without a valid user GUID get the login fragment. Single-title configs jump to PMLibraryIssues
 * for that magazine and close this activity. All other configs get ReadOnlyHomeFragment with the
 * launch intent's extras. The manager is attached to this activity in onResume and detached in
 * onPause.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.os.Bundle;
import android.os.Handler;

import com.dorvavo.magclonerbase.interfaces.IDownloadManager;
import com.dorvavo.magclonerbase.pm.ui.activities.ActivityPmHome;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.downloaders.DownloadManager;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadCallback;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadHandler;
import com.dorvavo.magclonerreader.downloaders.callbacks.IssueUpdateListener;

public class ActivityReadOnlyHome extends ActivityPmHome implements IDownloadManager {
	protected DownloadManager downloadManager;
	/**
	 * Forwards issue updates to the fragment in android.R.id.content. That fragment must implement
	 * IssueUpdateListener, or the ClassCastException is rethrown; with no fragment the update is
	 * dropped.
	 */
	private DownloadCallback downloadCallback = new DownloadCallback() {

		@Override
		public void onIssueUpdate(int issueId) {
			IssueUpdateListener update = null;
			try {
				update = (IssueUpdateListener) getSupportFragmentManager().findFragmentById(android.R.id.content);
			} catch (ClassCastException e) {
				throw new ClassCastException("Fragment must implement OnHeadlineSelectedListener");
			}
			if (update != null) {
				update.onIssueUpdated(issueId);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar();

		// The factory wraps downloadCallback in a DownloadHandler, supplies no secondary handler,
		// and release does nothing.
		downloadManager = new DownloadManager(new DownloadManager.HandlerFactory() {

			@Override
			public Handler createDownloadHandler() {
				return new DownloadHandler(downloadCallback);
			}

			@Override
			public void release() { }

			@Override
			public Handler createSecondaryHandler() { return null; }
		});

		// Only on a fresh start; after recreation the fragment manager has already restored the
		// previous fragment.
		if (savedInstanceState == null) {
			if (!accountData.getUserDetails().hasValidUserGuid()) {
				ReadOnlyLoginFragment loginFragment = ReadOnlyLoginFragment.newInstance();
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, loginFragment).commit();
			} else if (appConfig.isSingleTitle()) {
				Magazine m = appConfig.getSingleTitle();
				PMLibraryIssues.startForMagazine(this, m, null);
				// finish() takes this activity off the back stack once the single title's issue
				// list is launched.
				finish();
			} else {
				ReadOnlyHomeFragment homeFragment = ReadOnlyHomeFragment.newInstance();
				homeFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, homeFragment).commit();
			}
		}
	}

	@Override
	protected void setupHeader() { }

	@Override
	protected void onResume() {
		super.onResume();
		if (downloadManager != null) {
			downloadManager.attach(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadManager != null) {
			downloadManager.detach(this);
		}
	}

	@Override
	protected void updateHeader() { }

	@Override
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) { }
}

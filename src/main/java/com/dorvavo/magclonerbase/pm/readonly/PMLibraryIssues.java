/*
 * Activity hosting LibraryIssuesFragment in R.id.content_frame, started through startLatestIssues
 * or startForMagazine. Those methods put the mode flag or the magazine into the intent extras,
 * which the fragment then reads as its arguments. The activity owns a DownloadManager whose
 * download handler reports issue updates to that fragment. It attaches the manager in onResume and
 * detaches it in onPause, and getDownloadManager hands the same manager to fragments.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorvavo.magclonerbase.interfaces.IDownloadManager;
import com.dorvavo.magclonerbase.pm.ui.activities.ActivityPmHome;
import com.dorvavo.magclonerreader.animation.ActivityOptionsHelper;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.downloaders.DownloadManager;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadCallback;
import com.dorvavo.magclonerreader.downloaders.callbacks.DownloadHandler;
import com.dorvavo.magclonerreader.downloaders.callbacks.IssueUpdateListener;
import com.pacificmagazines.bridetobe.R;

public class PMLibraryIssues extends ActivityPmHome implements IDownloadManager {
	/**
	 * Same key that LibraryIssuesFragment uses for its magazine argument and saved state.
	 */
	private static final String MAGAZINE_KEY = "magazine";
	protected DownloadManager downloadManager;
	/**
	 * Looks up the fragment in R.id.content_frame, where onCreate puts it. It must implement
	 * IssueUpdateListener or the ClassCastException is rethrown. With no fragment, the update is
	 * ignored.
	 */
	private DownloadCallback downloadCallback = new DownloadCallback() {

		@Override
		public void onIssueUpdate(int issueId) {
			IssueUpdateListener update = null;
			try {
				update = (IssueUpdateListener) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			} catch (ClassCastException e) {
				throw new ClassCastException("Fragment must implement OnHeadlineSelectedListener");
			}
			if (update != null) {
				update.onIssueUpdated(issueId);
			}

		}
	};

	/**
	 * Only the latest-issues flag is set; no magazine is passed.
	 */
	public static void startLatestIssues(Context context){
		Intent i = new Intent(context, PMLibraryIssues.class);
		i.putExtra("keyislatestissues", true);
		context.startActivity(i);
	}

	/**
	 * view may be null, as on the single-title paths; it goes to ActivityOptionsHelper to build
	 * the launch options.
	 */
	public static void startForMagazine(Context context, Magazine magazine, View view){
		Intent i = new Intent(context, PMLibraryIssues.class);
		i.putExtra(MAGAZINE_KEY, magazine);
		context.startActivity(i, ActivityOptionsHelper.makeOptions(view));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The factory gives a DownloadHandler wrapping downloadCallback, no secondary handler, and
		// a release that does nothing.
		downloadManager = new DownloadManager(new DownloadManager.HandlerFactory() {

			@Override
			public Handler createDownloadHandler() {
				return new DownloadHandler(downloadCallback);
			}
			@Override
			public Handler createSecondaryHandler() {
				return null;
			}
			@Override
			public void release() { }
		});

		// Only on a fresh start, since after recreation the fragment manager restores the
		// fragment. The intent extras become the fragment's arguments directly, so the extra keys
		// must match the ones it reads.
		if (savedInstanceState == null) {
			LibraryIssuesFragment fragment = new LibraryIssuesFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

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
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) { }
}

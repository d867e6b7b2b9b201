/*
 * Shows the latest issue of each title through the base grid, with the options menu left empty.
 * Tapping a title name opens that title's issues, while tapping a cover does nothing here.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvavo.magclonerbase.adapters.IssuesAdapter;
import com.dorvavo.magclonerbase.ui.fragments.BaseIssuesFragment;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;

/**
 * The home of a multi-title app: the latest issue of each title; a title opens its issues.
 */
public class ReadOnlyHomeFragment extends BaseIssuesFragment {

	public static ReadOnlyHomeFragment newInstance() {
		return new ReadOnlyHomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These fields must be set before super.onCreateView, because that call builds the request
		// URL and loads the issues from them.
		readOnlyMode = true;
		context = getActivity();
		isLatestIssues = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The home has no store or help menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }

	@Override
	protected IssuesAdapter createAdapter() {
		// The adapter shares the base class's issues list, which loadIssues refills in place, and
		// uses this fragment as its click listener.
		return new IssuesAdapter(context, issues, this);
	}

	@Override
	public void onIssueClicked(View v, Issue issue) { }

	@Override
	public void onMagazineClicked(View v, Magazine magazine) {
		// The tapped view and the magazine built from the issue's title fields are handed to
		// PMLibraryIssues.startForMagazine.
		PMLibraryIssues.startForMagazine(context, magazine, v);
	}
}

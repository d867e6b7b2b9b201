/*
 * Shows a grid of issues for the signed-in user, loaded from the server when the view is created.
 * Subclasses must set context, isLatestIssues and, for a title's issues, magazine before calling
 * onCreateView here. Those fields choose the URL. The answer replaces the contents of issues in
 * place, which is the same list the adapter from createAdapter wraps, and the grid is then
 * refreshed. A failed or unsuccessful answer shows a generic error and leaves the grid as it was.
 */
package com.dorvavo.magclonerbase.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvavo.magclonerbase.adapters.IssuesAdapter;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.downloaders.callbacks.IssueUpdateListener;
import com.dorvavo.magclonerreader.requests.GsonRequest;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.dorvavo.magclonerreader.util.AppInfo;
import com.dorvavo.magclonerreader.util.DialogHelper;
import com.pacificmagazines.bridetobe.R;

import java.util.ArrayList;

/**
 * A grid of issues from the server for the signed-in user: the magazine's issues, or with
 * isLatestIssues the latest issue of each title. Subclasses set readOnlyMode, context,
 * isLatestIssues and magazine before onCreateView runs here.
 */
public abstract class BaseIssuesFragment extends Fragment implements IssuesAdapter.IssueClickListener, IssueUpdateListener {
	protected boolean readOnlyMode;
	/**
	 * This is set by the subclass, not in onAttach. Both the requests and the error dialogs use
	 * it.
	 */
	protected Context context;
	protected boolean isLatestIssues;
	protected Magazine magazine;
	/**
	 * The list is filled in place and never reassigned, because the adapter keeps a reference to
	 * this same list.
	 */
	protected ArrayList<Issue> issues = new ArrayList<Issue>();
	protected AppInfo appConfig;
	private IssuesAdapter adapter;

	/** The server's answer to an issue list request. */
	static class GetIssues {
		/**
		 * This is false when the server refused the request; in that case value is not used.
		 */
		boolean success;
		ArrayList<Issue> value;
	}

	protected abstract IssuesAdapter createAdapter();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		appConfig = new AppInfo(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_issues, container, false);
		// The adapter must exist before loadIssues, because the response callback notifies it.
		adapter = createAdapter();
		((GridView) v.findViewById(R.id.issues_grid)).setAdapter(adapter);
		loadIssues();
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.issues, menu);
	}

	private void loadIssues() {
		// With isLatestIssues, the URL is server + "api/latestissues?userGuid=U". Otherwise it is
		// server + "api/issues?titleGuid=T&userGuid=U", which requires a non-null magazine. Both
		// values are URI-encoded.
		String url = RequestManager.getServerUrl(context) + (isLatestIssues ? "api/latestissues?"
				: "api/issues?titleGuid=" + Uri.encode(magazine.getTitleGuid()) + "&")
				+ "userGuid=" + Uri.encode(new AccountData(context).getUserDetails().UserGuid);
		RequestManager.getQueue(context).add(new GsonRequest<GetIssues>(Request.Method.GET, url, GetIssues.class, null,
				new Response.Listener<GetIssues>() {
					@Override
					public void onResponse(GetIssues response) {
						// Any of these three cases counts as a failure, and the old issues stay
						// shown.
						if (response == null || !response.success || response.value == null) {
							DialogHelper.showGenericError(context);
							return;
						}
						// The clear and addAll run together before notifying, so the grid never
						// redraws a half-filled list.
						issues.clear();
						issues.addAll(response.value);
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogHelper.showGenericError(context);
					}
				}));
	}

	/**
	 * A file of the issue was downloaded: the grid is drawn again.
	 */
	@Override
	public void onIssueUpdated(int issueId) {
		// Each cell is bound again, so covers and state are read afresh for every issue, not just
		// issueId.
		adapter.notifyDataSetChanged();
	}
}

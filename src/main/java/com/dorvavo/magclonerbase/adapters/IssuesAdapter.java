/*
 * Binds one issue per grid cell: its name, title name and cover image, which ImageDownloader
 * fetches from the issue's mid-size cover URL. The host passes in an IssueClickListener. A tap on
 * the cover passes the issue to that listener. A tap on the title name builds a Magazine from the
 * issue's title fields and passes that on instead.
 */
package com.dorvavo.magclonerbase.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.downloaders.images.ImageDownloader;
import com.pacificmagazines.bridetobe.R;

import java.util.ArrayList;

/**
 * Issues with their cover, name and title name. A cover tapped is an issue click, a title name
 * tapped a magazine click.
 */
public class IssuesAdapter extends ArrayAdapter<Issue> {

	public interface IssueClickListener {
		void onIssueClicked(View v, Issue issue);

		void onMagazineClicked(View v, Magazine magazine);
	}

	private final IssueClickListener listener;

	public IssuesAdapter(Context context, ArrayList<Issue> issues, IssueClickListener listener) {
		// The layout resource is 0 because getView inflates R.layout.item_issue itself rather than
		// relying on ArrayAdapter's default view.
		super(context, 0, issues);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, so every field and listener below must be set on
		// each call or the cell would keep a previous issue's values.
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_issue, parent, false);
		final Issue issue = getItem(position);
		((TextView) v.findViewById(R.id.issue_name)).setText(issue.getName());
		TextView title = (TextView) v.findViewById(R.id.issue_title);
		title.setText(issue.getTitleName());
		ImageView cover = (ImageView) v.findViewById(R.id.issue_cover);
		ImageDownloader.getInstance(getContext()).load(issue.getMidCoverUrl(), cover);
		// New listeners capture the current issue, replacing those of any issue the recycled cell
		// showed before.
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onIssueClicked(view, issue);
			}
		});
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The Magazine carries only the four title fields copied from the issue, which is
				// enough to identify the title.
				Magazine magazine = new Magazine();
				magazine.TitleId = issue.getTitleId();
				magazine.Name = issue.getTitleName();
				magazine.TitleGuid = issue.getTitleGuid();
				magazine.CountryCode = issue.getCountryCode();
				listener.onMagazineClicked(view, magazine);
			}
		});
		return v;
	}
}

/*
 * Pairs a custom issue's layout (its orientation flags, download page count and pager pages) with
 * the Issue it belongs to.
 */
package com.dorvavo.magclonerreader.datamodel.custombuild;

import com.dorvavo.magclonerreader.datamodel.Issue;

import java.util.ArrayList;

/**
 * A custom issue's definition (the issue's custom/magazine.bin) and the issue it belongs to.
 */
public class CustomIssue {
	/**
	 * Transient, so serializers skip it: after a definition is read, setIssue must be called
	 * before the downloader calls getIssue.
	 */
	private transient Issue issue;
	public boolean IsLandscape;
	public boolean HasVerticalPages;
	public int NumDownloadPages;
	public ArrayList<CustomScrollPage> ScrollPages = new ArrayList<CustomScrollPage>();

	public Issue getIssue() { return issue; }

	public void setIssue(Issue issue) { this.issue = issue; }

	public boolean isLandscape() { return IsLandscape; }

	public boolean hasVerticalPages() { return HasVerticalPages; }

	public int getNumDownloadPages() { return NumDownloadPages; }

	public ArrayList<CustomScrollPage> getScrollPages() { return ScrollPages; }
}

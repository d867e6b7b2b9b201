/*
 * Builds image paths for an issue URL, a title base URL or a plain location. The joining of parts
 * is left to buildPath and buildNamedPath from ImagePathBase. Every result is lowercased as a
 * whole, including the URL part, so upper case in a source URL is lost. Each path goes to the
 * two-argument logVerbose, which does not print.
 */
package com.dorvavo.magclonerreader.util;

import com.dorvavo.magclonerreader.datamodel.BaseIssueTitle;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.util.images.ImagePathBase;

public class ImagePathBuilder extends ImagePathBase {

	private final static String TAG = "ImagePathBuilder";

	/**
	 * value is passed through to buildPath. The other builders always pass 0.
	 */
	public static String getImagePath(Issue issue, ImageFolder folder, int value) {
		String path = buildPath(issue.getUrl(), folder, value).toLowerCase();
		DebugLog.logVerbose(TAG, path);
		return path;
	}
	
	public static String getBaseImagePath(BaseIssueTitle issue, ImageFolder folder) {
		String path = buildPath(issue.getBaseUrl(), folder, 0).toLowerCase();
		DebugLog.logVerbose(TAG, path);
		return path;
	}

	public static String getLocationPath(String location, ImageFolder folder) {
		String path = buildPath(location, folder, 0).toLowerCase();
		DebugLog.logVerbose(TAG, path);
		return path;
	}
	
	public static String getCustomImagePath(Issue issue) {
		// The file name here is always "magazine", inside the CUSTOM folder.
		String path = buildNamedPath(issue.getUrl(), ImageFolder.CUSTOM, "magazine").toLowerCase();
		DebugLog.logVerbose(TAG, path);
		return path;
	}
}

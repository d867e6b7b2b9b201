/*
 * Gives the folder for issues under the app's files directory and one for temporary files under
 * its cache directory, creating each on demand.
 */
package com.dorvavo.magclonerreader.downloaders.storage;

import android.content.Context;

import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Where downloaded issues and temporary files are kept: the app's own storage.
 */
public class StorageLocation {

	private final Context context;
	private final PreferencesWrapper preferences;

	public StorageLocation(Context context, PreferencesWrapper preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	public File getIssuesDirectory() throws FileNotFoundException {
		File dir = new File(context.getFilesDir(), "issues");
		// Throws only when the folder is missing and cannot be made, or the path is taken by a
		// plain file.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FileNotFoundException("Cannot create " + dir);
		}
		return dir;
	}

	public File getTempDirectory() {
		File dir = new File(context.getCacheDir(), "temp");
		// The result is not checked, so the returned folder may not exist.
		dir.mkdirs();
		return dir;
	}
}

package com.dorvavo.magclonerbase.interfaces;

import android.os.Bundle;

import com.dorvavo.magclonerreader.downloaders.DownloadManager;

/**
 * A screen whose download manager links it to the download service.
 */
public interface IDownloadManager {
	DownloadManager getDownloadManager();

	/**
	 * Restores the screen from the state saved before it was recreated.
	 */
	void restoreState(Bundle savedInstanceState);
}

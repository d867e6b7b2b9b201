package com.dorvavo.magclonerreader.requests;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorvavo.magclonerreader.AppResourceIds;

/**
 * The server's address (a setting: the string resource, overridden in the default preferences)
 * and the app's one request queue.
 */
public class RequestManager {

	public static final String KEY_SERVER_URL = "server_url";

	private static RequestQueue queue;
	private static Context queueContext;

	/**
	 * Synchronized, so two callers never make two queues at once.
	 */
	public static synchronized RequestQueue getQueue(Context context) {
		Context appContext = context.getApplicationContext();
		// A queue made for another application context is replaced.
		if (queue == null || queueContext != appContext) {
			queue = Volley.newRequestQueue(appContext);
			queueContext = appContext;
		}
		return queue;
	}

	/**
	 * Ends with a slash, so paths are appended to it.
	 */
	public static String getServerUrl(Context context) {
		String url = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_SERVER_URL, context.getString(AppResourceIds.string.server_url));
		// "host/app" becomes "host/app/", and paths are then appended without a leading slash.
		return url.endsWith("/") ? url : url + "/";
	}
}

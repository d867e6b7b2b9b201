/*
 * Opens the user's e-mail app with a message to the support_email address, using the app name as
 * its subject. If no app handles mailto, startActivity throws ActivityNotFoundException.
 */
package com.dorvavo.magclonerbase.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pacificmagazines.bridetobe.R;

public class SupportHelper {

	/**
	 * Starts an e-mail to the support address.
	 */
	public static void contactSupport(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		context.startActivity(intent);
	}
}

/*
 * Keeps at most one progress dialog, in a static field, and shows error messages as long toasts.
 * showProgress hides any previous dialog first, so two calls in a row leave one dialog on screen.
 * hideProgress and dismissProgress do the same thing.
 */
package com.dorvavo.magclonerreader.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.dorvavo.magclonerreader.AppResourceIds;

/**
 * The one progress dialog of the app, and error messages.
 */
public class DialogHelper {

	/**
	 * Null when no dialog is showing.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * A progress dialog needs an activity's window; for any other context nothing is shown.
	 */
	public static void showProgress(Context context) {
		hideProgress();
		if (context instanceof Activity) {
			// Indeterminate, with no cancel listener.
			progressDialog = ProgressDialog.show(context, null, context.getString(AppResourceIds.string.please_wait), true);
		}
	}

	public static void hideProgress() {
		if (progressDialog != null) {
			try {
				// A failure to dismiss is printed, and the field is still cleared below.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}

	public static void dismissProgress() {
		hideProgress();
	}

	public static void showErrorMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showGenericError(Context context) {
		showErrorMessage(context, context.getString(AppResourceIds.string.error_generic));
	}

	public static void showPurchaseError(Context context) {
		showErrorMessage(context, context.getString(AppResourceIds.string.error_purchase));
	}
}

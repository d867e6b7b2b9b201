/*
 * Builds a share chooser for an issue that tailors the intent for each installed app.
 * createShareChooser asks which activities accept plain-text ACTION_SEND and sorts them by
 * substring matches on the package name. Email clients get an HTML message, preferred apps get an
 * image with text, excluded apps are left out, and all others get plain text. Every variant uses
 * the same subject, an optional title name followed by the issue name, and a body made of a header
 * line plus a referral URL with UTM parameters. Images are written as JPEG to the temp directory
 * and shared through a FileProvider content URI.
 */
package com.dorvavo.magclonerreader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.dorvavo.magclonerreader.AppResourceIds;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentFactory {

	/**
	 * Entries are matched with contains, so a fragment matches any package name that includes it.
	 */
	private static final String[] PREFERRED_PACKAGES = new String[]{
			"twitter",
			"android.apps.plus"
	};

	private static final String[] EXCLUDED_PACKAGES = new String[]{
			"bluetooth",
			"dropbox",
			"flipboard",
			"android.apps.docs",
			"android.keep",
			"FileShareClient"
	};

	private static final String[] EMAIL_PACKAGES = new String[]{
			"android.gm",
			"android.email"
	};

	private final Context context;
	private final AppInfo appInfo;
	private final StorageLocation storageLocation;

	public ShareIntentFactory(Context context,
							  AppInfo appInfo,
							  StorageLocation storageLocation) {
		this.context = context;
		this.appInfo = appInfo;
		this.storageLocation = storageLocation;
	}

	public Intent createShareChooser(Issue currentIssue, @Nullable Bitmap bitmap) {
		// The chooser's main target is a generic email intent with no component set. The loop
		// fixes it to an app when a package matching "android.email" resolves.
		Intent emailIntent = buildEmailIntent(null, currentIssue);
		PackageManager packageManager = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(emailIntent, context.getString(AppResourceIds.string.share_chooser_title));
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		// Email apps get HTML text, preferred apps also get the image, excluded apps are left out
		packageLoop:
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// The email check runs first, then preferred, then excluded. A package matching an
			// email or preferred fragment is therefore kept even if it also matches an excluded
			// one.
			if (!packageName.contains("android.email")) {
				for (String name: EMAIL_PACKAGES) {
					if (packageName.contains(name)) {
						Intent in = buildEmailIntent(new ComponentName(packageName, ri.activityInfo.name), currentIssue);
						in.setType("text/html");
						intentList.add(new LabeledIntent(in, packageName, ri.loadLabel(packageManager), ri.icon));
						continue packageLoop;
					}
				}
				for (String name: PREFERRED_PACKAGES) {
					if (packageName.contains(name)) {
						intentList.add(new LabeledIntent(buildImageIntent(new ComponentName(packageName, ri.activityInfo.name), currentIssue, bitmap), packageName, ri.loadLabel(packageManager), ri.icon));
						continue packageLoop;
					}
				}
				for (String name: EXCLUDED_PACKAGES) {
					if (packageName.contains(name)) {
						continue packageLoop;
					}
				}
				intentList.add(new LabeledIntent(buildTextIntent(new ComponentName(packageName, ri.activityInfo.name), currentIssue), packageName, ri.loadLabel(packageManager), ri.icon));
			} else {
				// If more than one package matches "android.email", the last one in the resolve
				// list becomes the main target.
				emailIntent.setPackage(packageName);
				emailIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			}
		}
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		// These labeled intents are listed in the chooser ahead of the apps that match the main
		// email intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		return openInChooser;
	}

	private Intent buildTextIntent(ComponentName componentName, Issue currentIssue) {
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// For example, title "Weekly" and issue "No. 5" give the subject "Weekly | No. 5". A null
		// title gives just "No. 5".
		intent.putExtra(Intent.EXTRA_SUBJECT, (currentIssue.getTitleName() != null ? currentIssue.getTitleName()+" | " : "")+currentIssue.getName());
		intent.putExtra(Intent.EXTRA_TEXT, buildShareHeader(currentIssue)+"\n\n"+buildReferralUrl(buildUtmParams("android_share", context.getString(AppResourceIds.string.share_campaign_name))));
		return intent;
	}

	private Intent buildImageIntent(ComponentName componentName, Issue currentIssue, Bitmap bitmap) {
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		// The read grant lets the receiving app open the content URI added below.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, (currentIssue.getTitleName() != null ? currentIssue.getTitleName()+" | " : "")+currentIssue.getName());
		intent.putExtra(Intent.EXTRA_TEXT, buildShareHeader(currentIssue)+"\n\n"+buildReferralUrl(buildUtmParams("android_share", context.getString(AppResourceIds.string.share_campaign_name))));
		// With no bitmap, or when saving fails, the intent still has the image/jpeg type but
		// carries no stream.
		if (bitmap != null) {
			Uri shareUri = saveBitmapForShare(bitmap);
			if (shareUri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, shareUri);
			}
		}
		return intent;
	}

	private Intent buildEmailIntent(ComponentName componentName, Issue currentIssue) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.setComponent(componentName);
		intent.putExtra(Intent.EXTRA_SUBJECT, (currentIssue.getTitleName() != null ? currentIssue.getTitleName()+" | " : "")+currentIssue.getName());
		String emailHtml = buildShareHeader(currentIssue)+"<br /><br />"+buildReferralUrl(buildUtmParams("android_share", context.getString(AppResourceIds.string.share_campaign_name)))+"</a>";

		// Html.fromHtml turns the <br /> tags into line breaks. The resulting Spanned is sent as
		// EXTRA_TEXT, so the email app receives styled text.
		Spanned emailText = Html.fromHtml(emailHtml);
		DebugLog.logVerbose("Share", emailText.toString());
		intent.putExtra(Intent.EXTRA_TEXT, emailText);
		return intent;
	}

	private String buildShareHeader(Issue currentIssue) {
		// Joins the intro string, the subject text and a suffix, separated by spaces. The suffix
		// comes from the alternate resource when appInfo.usesAlternateShareText() is true.
		return context.getString(AppResourceIds.string.share_text_intro) + " " + (currentIssue.getTitleName() != null ? currentIssue.getTitleName() + " | " : "") + currentIssue.getName() + " " + (appInfo.usesAlternateShareText() ? context.getString(AppResourceIds.string.share_text_alternate_suffix) : context.getString(AppResourceIds.string.share_text_suffix));
	}

	private Uri saveBitmapForShare(Bitmap bitmap) {
		Uri shareUri = null;
		File sharePath = storageLocation.getTempDirectory();
		File f;
		FileOutputStream fos = null;
		try {
			// createTempFile gives each share a unique name of the form share…tmp. If the file
			// cannot be created, the method returns null and the image intent is sent without a
			// stream.
			f = File.createTempFile("share", ".tmp", sharePath);
		} catch(Exception e) {
			return shareUri;
		}
		try {
			fos = new FileOutputStream(f);
			// The stream is closed in finally. A failed write returns no URI.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) return shareUri;
		} catch(Exception e) {
			e.printStackTrace();
			return shareUri;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch(Throwable ignore) {}
		}
		DebugLog.logVerbose("Share", "Share image path: "+f.getAbsolutePath());
		// A content URI from the app's file provider, which the read permission flag opens to the target.
		shareUri = FileProvider.getUriForFile(context, context.getPackageName()+".share", f);
		return shareUri;
	}

	public String buildReferralUrl(String baseUtmQueryString) {
		// When appInfo.hasShareUrlOverride() is true, the whole URL comes from a resource string
		// and the UTM query is not used. Otherwise the title id and the referrer query are
		// appended to the fixed store link.
		return appInfo.hasShareUrlOverride() ? context.getString(AppResourceIds.string.share_url) : "https://www.store.example/titlelink.aspx?titleid="+ appInfo.getTitleId() +"&referrer="+baseUtmQueryString;
	}

	public static String buildUtmParams(String source, String name) {
		String medium = "android_app";
		// source and name are percent-encoded, and the medium is fixed. For example,
		// ("android_share", "Spring Promo") gives
		// "utm_source=android_share&utm_medium=android_app&utm_campaign=Spring%20Promo".
		return String.format("utm_source=%s&utm_medium=%s&utm_campaign=%s", Uri.encode(source), medium, Uri.encode(name));
	}



}

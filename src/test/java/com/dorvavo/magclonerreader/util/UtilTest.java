/*
 * Robolectric tests that check the share chooser's intents and text, the referral URL's encoding
 * of UTM values, which features saved app parameters turn on, per-channel color math, and the
 * lower-casing of issue image paths. The share tests use one ShareIntentFactory built on the
 * application context, so the fake share apps must be registered with the package manager shadow
 * before the chooser is created. Issues and app parameters are built with Gson from short JSON
 * strings, so each test sets only the fields it needs.
 */
package com.dorvavo.magclonerreader.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.preference.PreferenceManager;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.v5.AppParams;
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation;
import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;
import com.dorvavo.magclonerreader.util.images.ImagePathBase.ImageFolder;
import com.google.gson.Gson;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** ShareIntentFactory, AppParamsPreferences, ColorUtils and ImagePathBuilder. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShareIntentFactory share = new ShareIntentFactory(context, new AppInfo(context),
			new StorageLocation(context, new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context))));
	/**
	 * Expected prefix of every referral URL; the utm_source value is appended directly after
	 * "utm_source=".
	 */
	private static final String STORE = "https://www.store.example/titlelink.aspx?titleid=1&referrer=utm_source=";

	@Test
	public void shareChooserGivesEachTargetItsIntent() throws Exception {
		// Each package gets an activity that accepts text/plain ACTION_SEND, so the package
		// manager lists all five as share targets.
		for (String app : new String[]{"a.android.email", "a.android.gm", "a.chat", "a.dropbox", "a.twitter"}) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			ComponentName activity = new ComponentName(app, app + ".S");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
		}
		Issue issue = new Gson().fromJson("{Name:June,TitleName:Bride}", Issue.class);
		Intent chooser = share.createShareChooser(issue, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The email app becomes the chooser's main intent, with the subject in the form "TitleName
		// | Name".
		assertEquals("a.android.email Bride | June", email.getPackage() + " " + email.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent[] targets = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		String types = "";
		for (Intent target : targets) types += target.getComponent().getPackageName() + "=" + target.getType() + " ";
		// Email is left out here because it is the main intent, and dropbox is expected to get no
		// target at all.
		assertEquals("a.android.gm=text/html a.chat=text/plain a.twitter=image/jpeg ", types);
		// targets[1] is the a.chat text/plain target, whose text ends with the referral URL for
		// utm_source android_share.
		assertEquals("I'm reading Bride | June on my Android device.\n\n" + STORE + "android_share&utm_medium=android_app"
				+ "&utm_campaign=reader_share", targets[1].getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void referralUrlCarriesEncodedUtmParams() {
		// The space is encoded as %20, not '+', and '&' as %26, so "x&y" stays one value.
		assertEquals(STORE + "a%20b&utm_medium=android_app&utm_campaign=x%26y",
				share.buildReferralUrl(ShareIntentFactory.buildUtmParams("a b", "x&y")));
	}

	@Test
	public void appParamsShownEachUnderItsOwnKey() {
		// Mode 0 is MODE_PRIVATE.
		AppParamsPreferences prefs = new AppParamsPreferences(context.getSharedPreferences(AppParamsPreferences.PREFS_NAME, 0));
		// With nothing saved, all four shown flags are true.
		assertTrue(prefs.isLoginShown() && prefs.isPurchasingShown() && prefs.isVouchersShown() && prefs.isWelcomeShown());
		// Fields left out of the JSON turn their features off once saved.
		prefs.save(new Gson().fromJson("{ShowVouchers:true,ShowWelcomeScreen:true}", AppParams.class));
		assertFalse(prefs.isLoginShown() || prefs.isPurchasingShown() || prefs.isPurchasingAvailable());
		assertTrue(prefs.isVouchersShown() && prefs.isWelcomeShown());
	}

	@Test
	public void colorsDerivedPerChannel() {
		// Alpha 0xFF times 0.5 is 127.5, truncated to 0x7F; the RGB bits are kept.
		assertEquals(0x7F112233, ColorUtils.withAlpha(0xFF112233, 0.5f));
		// Each channel gains 0.1 × 255 = 25.5, truncated and capped at 255: 0→25, 240→255, 10→35.
		// The result is opaque although the input alpha was 128.
		assertEquals(Color.rgb(25, 255, 35), ColorUtils.lighten(Color.argb(128, 0, 240, 10), 0.1f));
		assertEquals(Color.rgb(76, 76, 76), ColorUtils.toGrayscale(Color.RED));
	}

	@Test
	public void imagePathsLowercasedUnderTheCustomFolder() {
		// The upper-case host and path test the lower-casing.
		Issue issue = new Gson().fromJson("{Url:'http://H/Wedding-Weekly/102'}", Issue.class);
		assertEquals("http://h/wedding-weekly/102/custom/3.png", ImagePathBuilder.getImagePath(issue, ImageFolder.CUSTOM, 3));
		assertEquals("http://h/wedding-weekly/102/custom/magazine.bin", ImagePathBuilder.getCustomImagePath(issue));
	}
}

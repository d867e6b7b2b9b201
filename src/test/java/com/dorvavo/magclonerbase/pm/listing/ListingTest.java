/*
 * Checks how ListOrganizer orders and filters issue and magazine lists, and how AccessRules reacts
 * to the saved account and to preference flags. Each list comes from short JSON strings through
 * list(). order() turns the result into one string of keys, so a whole ordering is checked in one
 * assertion. The organizer uses Locale.UK, so GB issues count as native. Robolectric qualifiers
 * set the screen size, which decides the image quality the organizer gets.
 */
package com.dorvavo.magclonerbase.pm.listing;

import static org.junit.Assert.*;

import android.content.*;
import android.preference.PreferenceManager;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.*;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;
import com.dorvavo.magclonerreader.util.ImageQuality;
import com.google.gson.Gson;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {
	/**
	 * The Robolectric application context, which backs ImageQuality, the default preferences and
	 * AccountData.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Locale.UK is what makes GB the native country in the sort below.
	 */
	private final ListOrganizer organizer = new ListOrganizer(new ImageQuality(context), Locale.UK);

	/**
	 * Parses each string with one Gson call into the given type, in argument order. Gson's
	 * fromJson(String) reads leniently, so unquoted names and values such as {Id:1,CountryCode:US}
	 * are accepted. Fields a string leaves out keep their defaults.
	 */
	private static <T> ArrayList<T> list(Class<T> type, String... json) {
		ArrayList<T> items = new ArrayList<>();
		for (String item : json) items.add(new Gson().fromJson(item, type));
		return items;
	}

	/**
	 * Joins String.valueOf of each key with no separator, so [4,1,5] gives "415". This only reads
	 * clearly while every key is a single character.
	 */
	private static <T> String order(List<T> items, Function<T, Object> key) {
		return items.stream().map(key).map(String::valueOf).collect(Collectors.joining());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp") // longest side under 480px: quality NONE
	public void issuesSortedNativeFirstThenFiltered() {
		// Issues 1, 3 and 5 are US; issues 2 and both Id 4 entries are GB, one written "gb". Two
		// issues share TitleId 1 and the two Id 4 entries share TitleId 2.
		ArrayList<Issue> issues = list(Issue.class, "{Id:1,TitleId:1,CountryCode:US}",
				"{Id:2,CountryCode:GB,IsCustomOnly:true}", "{Id:3,CountryCode:US,IsOwned:true}",
				"{Id:4,TitleId:2,CountryCode:gb}", "{Id:4,TitleId:2,CountryCode:GB}", "{Id:5,TitleId:1,CountryCode:US}");
		organizer.sortIssues(issues);
		// All three GB/gb issues, including the lower-case one, come ahead of the US ones. Each
		// group keeps its input order (2,4,4 then 1,3,5), giving "244135".
		assertEquals("244135", order(issues, Issue::getId));
		organizer.removeCustomOnlyIssues(issues);
		organizer.removeOwnedIssues(issues);
		organizer.removeDuplicateIssues(issues);
		// At quality NONE, issue 2 is dropped as custom-only, 3 as owned and one of the two Id 4
		// entries as a duplicate, leaving 4,1,5.
		assertEquals("415", order(issues, Issue::getId));
		organizer.removeDuplicateTitles(issues);
		// Of the issues sharing TitleId 1, only the first in list order survives, so 5 goes and 4
		// (TitleId 2) stays.
		assertEquals("41", order(issues, Issue::getId));
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp")
	public void customOnlyIssuesKeptAboveQualityNone() {
		// A 600x960dp screen gives a quality above NONE, and there removeCustomOnlyIssues keeps
		// the custom-only issue.
		ArrayList<Issue> issues = list(Issue.class, "{IsCustomOnly:true}");
		organizer.removeCustomOnlyIssues(issues);
		assertEquals(1, issues.size());
	}

	@Test
	public void magazinesWithAValidSubscriptionFirst() {
		// Shared JSON prefix that opens a one-element subscription list. Each magazine string
		// closes it with the flag and "]}".
		String valid = ",ListActiveSubscriptionInfoAppData:[{HasValidSubscription:";
		ArrayList<Magazine> magazines = list(Magazine.class, "{TitleId:1}", "{TitleId:2" + valid + "true}]}",
				"{TitleId:3" + valid + "false}]}", "{TitleId:4" + valid + "true}]}");
		organizer.sortBySubscriptionValidity(magazines);
		// Magazines 2 and 4 have a valid subscription and move first in their input order. 1 (no
		// list) and 3 (false) follow in input order.
		assertEquals("2413", order(magazines, m -> m.TitleId));
	}

	@Test
	public void anonymousRestrictionAndLatestIssuesThreshold() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The rules object is built before the login is saved. The later assertions only pass if
		// it reads the account and preferences at call time.
		AccessRules rules = new AccessRules(new PreferencesWrapper(prefs), new AccountData(context));
		AccountData.save(context, new Gson().fromJson("{value:{IsAnonymous:true}}", GetLogin.class));
		// For an anonymous account with default preferences, restriction is on and 5 is the lowest
		// count tested that gets full access.
		assertTrue(rules.isAnonymousRestricted() && rules.isFullAccessAllowed(5));
		assertFalse(rules.isFullAccessAllowed(4));
		// commit() writes synchronously, so the next call already sees the flag turned off.
		prefs.edit().putBoolean("anonymousrestriction", false).commit();
		assertFalse(rules.isAnonymousRestricted());
		prefs.edit().putBoolean("anonymousrestriction", true).putBoolean("restrictiondisabled", true)
				.putBoolean("latestissuesaccess", false).commit();
		// With restriction on but "restrictiondisabled" set and "latestissuesaccess" off, the
		// anonymous account is not restricted and still gets no full access at 5.
		assertFalse(rules.isAnonymousRestricted() || rules.isFullAccessAllowed(5));
	}
}

/*
 * Answers two access questions from stored preferences and the signed-in account: whether an
 * anonymous user is blocked, and whether a count of latest issues unlocks full access.
 */
package com.dorvavo.magclonerbase.pm.listing;

import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.UserDetails;
import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;

public class AccessRules {
	
	private final PreferencesWrapper mcPreferences;
	private final AccountData accountData;
	private static final int latestIssueThreshold = 5;
	
	public AccessRules(PreferencesWrapper mcPreferences, AccountData accountData){
		this.mcPreferences = mcPreferences;
		this.accountData = accountData;
	}
	
	/**
	 * True only when the user is anonymous, restrictions are not globally disabled and anonymous
	 * restriction is switched on; any other mix gives false.
	 */
	public boolean isAnonymousRestricted() {
		UserDetails details = accountData.getUserDetails();
		if (details.isAnonymous() == true
				&& mcPreferences.isRestrictionDisabled() == false
				&& mcPreferences.isAnonymousRestrictionEnabled() == true) {
			return true;
		}
		return false;	
	}
	
	/**
	 * Counts below 5 always deny; at 5 or more the preference decides, so 4 gives false and 5
	 * gives isLatestIssuesAccessEnabled().
	 */
	public boolean isFullAccessAllowed(int noLatestIssues) {
		if (noLatestIssues < latestIssueThreshold) {
			return false;
		} else {
			return mcPreferences.isLatestIssuesAccessEnabled();
		}
	}
}

/*
 * Filters and reorders issue, magazine and recommended-title lists in place for listing screens.
 * The three sort methods delegate to CountryFirstSorter with the stored locale. The remove methods
 * drop entries through the iterator, so the caller's list shrinks with no
 * ConcurrentModificationException. sortBySubscriptionValidity is another stable front partition.
 */
package com.dorvavo.magclonerbase.pm.listing;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.pocketmags.RecommendedTitle;
import com.dorvavo.magclonerreader.util.ImageQuality;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

public class ListOrganizer {

	private final ImageQuality deviceInfo;
	private final Locale locale;
	
	public ListOrganizer(ImageQuality deviceInfo, Locale locale) {
		this.deviceInfo = deviceInfo;
		this.locale = locale;
	}
	
	public void sortMagazines(ArrayList<Magazine> magazines) {
		CountryFirstSorter<Magazine> sorter = new CountryFirstSorter<Magazine>(locale);
		sorter.sortNativeFirst(magazines);
	}
	
	public void sortIssues(ArrayList<Issue> issues) {
		CountryFirstSorter<Issue> sorter = new CountryFirstSorter<Issue>(locale);
		sorter.sortNativeFirst(issues);
	}
	
	public void sortRecommendedTitles(ArrayList<RecommendedTitle> recommendedTitles) {
		CountryFirstSorter<RecommendedTitle> sorter = new CountryFirstSorter<RecommendedTitle>(locale);
		sorter.sortNativeFirst(recommendedTitles);
	}
	
	public void removeCustomOnlyIssues(ArrayList<Issue> issues) {
		// Custom-only issues are dropped only when the device image quality level is NONE; at any
		// other level the list is left as it is.
		if (deviceInfo.getQualityLevel() == ImageQuality.ImageQualityLevel.NONE) {
			final Iterator<Issue> iter = issues.iterator();
	        while (iter.hasNext()) {
	        	Issue i = iter.next();
	        	if (i.isCustomOnly()) {
	        		iter.remove();
	        	}
	        }
        }
	}
	
	public void removeOwnedIssues(ArrayList<Issue> issues) {
		// A null list is ignored here, unlike in the other remove methods.
		if (issues != null) {
			final Iterator<Issue> iter = issues.iterator();
	        while (iter.hasNext()) {
	        	Issue i = iter.next();
	        	if (i.isOwned()) {
	        		iter.remove();
	        	}
	        }
		}
	}

	/**
	 * Keeps the first issue seen for each title id and drops later ones, so list order decides
	 * which issue of a title survives. For example, title ids [7, 3, 7] leave [7, 3].
	 */
	public void removeDuplicateTitles(ArrayList<Issue> issues) {
		Set<Integer> titleIds = new HashSet<Integer>();
		final Iterator<Issue> iter = issues.iterator();
		
        while (iter.hasNext()) {
        	Issue issue = iter.next();
        	if(!titleIds.add(issue.getTitleId())) iter.remove();
        }
	}
	
	/**
	 * Same first-wins rule as removeDuplicateTitles, keyed on the issue id instead of the title
	 * id.
	 */
	public void removeDuplicateIssues(ArrayList<Issue> tempIssues) {
		Set<Integer> issueIds = new HashSet<Integer>();
		final Iterator<Issue> iter = tempIssues.iterator();
		
		while (iter.hasNext()) {
			Issue issue = iter.next();
			if(!issueIds.add(issue.getId())) iter.remove();
		}
	}
	
	/**
	 * Only the first entry of a non-null subscription list is checked. A null list counts as no
	 * valid subscription.
	 */
	public void sortBySubscriptionValidity(ArrayList<Magazine> magazines) {
		ArrayList<Magazine> live = new ArrayList<Magazine>();
		ArrayList<Magazine> dead = new ArrayList<Magazine>();
		// Magazines whose first subscription is valid go to live, and every other magazine goes to
		// dead.
		for(Magazine m : magazines) {
			if(m.getListActiveSubscriptionInfoAppData() != null) {
				if(m.getListActiveSubscriptionInfoAppData().get(0).hasValidSubscription()) 
					live.add(m);
				else dead.add(m);
			} else dead.add(m);
		}
		
		//re-order the list
		live.addAll(dead);
		// Overwrites each slot with live then dead, keeping the relative order within each group
		// and the list's size unchanged.
		ListIterator<Magazine> iter = magazines.listIterator();
		for (int i = 0; i < live.size(); i++) {
			iter.next();
			iter.set(live.get(i));
		}
		
	}
}

/*
 * Reorders a list of titles in place so those from the locale's country come first.
 */
package com.dorvavo.magclonerbase.pm.listing;

import com.dorvavo.magclonerreader.datamodel.BaseIssueTitle;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

public class CountryFirstSorter<T extends BaseIssueTitle> {
	
	private final Locale locale;
	
	public CountryFirstSorter(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Stable partition: items whose country code matches the locale country, ignoring case, move
	 * to the front in their old order, and the rest follow in theirs. For example, [GB, US, gb]
	 * with a GB locale becomes [GB, gb, US].
	 */
	public void sortNativeFirst(ArrayList<T> items) {
		String countryCode = locale.getCountry();
		ArrayList<T> nativeItems = new ArrayList<T>();	//for holding country code match items
		ArrayList<T> notNative = new ArrayList<T>();
		for(T i : items) {
			if(i.getCountryCode().equalsIgnoreCase(countryCode)) nativeItems.add(i);
			else notNative.add(i);
		}
		//re-order the list
		nativeItems.addAll(notNative);
		// Slots are overwritten with set(), so the caller's list keeps its identity and size.
		ListIterator<T> iter = items.listIterator();
		for (int i = 0; i < nativeItems.size(); i++) {
			iter.next();
			iter.set(nativeItems.get(i));
		}
	}

}

package com.dorvavo.magclonerreader.datamodel;

/**
 * Fields shared by issues, magazines and recommended titles.
 */
public abstract class BaseIssueTitle {
	/**
	 * These field names are the JSON keys that Gson reads and writes for the subclasses.
	 */
	public String CountryCode;
	public String BaseUrl;

	public String getCountryCode() {
		return CountryCode;
	}

	public String getBaseUrl() {
		return BaseUrl;
	}
}

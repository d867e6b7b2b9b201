/*
 * One subscription offer: its id, in-app purchase string, length in months and in issues, and
 * whether it renews automatically; the getters return the public fields.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

public class SubsInfoAppData {
	public int SubscriptionId;
	public String InAppPurchaseString;
	public int NumberOfMonths;
	public int NumberOfIssues;
	public boolean IsAutorenewable;

	public int getSubscriptionId() { return SubscriptionId; }

	public String getInAppPurchaseString() { return InAppPurchaseString; }

	public int getNumberOfMonths() { return NumberOfMonths; }

	public int getNumberOfIssues() { return NumberOfIssues; }

	public boolean isAutorenewable() { return IsAutorenewable; }
}

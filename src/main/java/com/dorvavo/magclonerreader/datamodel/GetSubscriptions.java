/*
 * Holds the validity flag of one subscription entry of a title.
 */
package com.dorvavo.magclonerreader.datamodel;

public class GetSubscriptions {

	public static class GetSubscriptionsValue {
		public boolean HasValidSubscription;

		public boolean hasValidSubscription() {
			return HasValidSubscription;
		}
	}
}

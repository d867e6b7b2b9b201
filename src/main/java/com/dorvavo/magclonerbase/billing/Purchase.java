package com.dorvavo.magclonerbase.billing;

/**
 * An owned product: its sku, item type ("inapp" or "subs") and the developer payload given at
 * purchase.
 */
public class Purchase {

	/**
	 * RestoreTask compares this with "subs"; any other value is restored as an issue.
	 */
	private final String itemType;
	private final String sku;
	private final String developerPayload;

	/**
	 * Package-private: only billing code builds purchases, from what the service reports.
	 */
	Purchase(String itemType, String sku, String developerPayload) {
		this.itemType = itemType;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}

package com.dorvavo.magclonerbase.billing;

/**
 * A product's store listing: its sku and formatted price.
 */
public class SkuDetails {

	private final String sku;
	private final String price;

	/**
	 * Built only within billing, from the service's details answer.
	 */
	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * The price text as the store returned it.
	 */
	public String getPrice() {
		return price;
	}
}

package com.dorvavo.magclonerbase.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details an inventory query returned.
 */
public class Inventory {

	/**
	 * Keyed by sku, so two purchases of one sku keep only the last one put.
	 */
	final Map<String, SkuDetails> skuDetails = new HashMap<>();
	final Map<String, Purchase> purchases = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/**
	 * A new list each call, so changing it leaves the inventory as it was. Its order follows the
	 * map.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(purchases.values());
	}
}

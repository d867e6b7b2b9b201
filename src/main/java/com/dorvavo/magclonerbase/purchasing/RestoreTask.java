/*
 * Restores purchases by querying the store inventory through the manager and granting each owned
 * purchase again on the server. The callback then reports whether the query itself succeeded.
 */
package com.dorvavo.magclonerbase.purchasing;

import android.content.Context;

import com.dorvavo.magclonerbase.billing.BillingClient;
import com.dorvavo.magclonerbase.billing.BillingResult;
import com.dorvavo.magclonerbase.billing.Inventory;
import com.dorvavo.magclonerbase.billing.Purchase;

/**
 * Grants again everything the store reports owned (subscriptions and issues), then calls back.
 */
public class RestoreTask {

	public interface RestoreCallback {
		void onRestoreComplete(boolean success);
	}

	private final Context context;
	private final GooglePurchaseManager manager;
	private final RestoreCallback callback;

	public RestoreTask(Context context, GooglePurchaseManager manager, RestoreCallback callback) {
		this.context = context;
		this.manager = manager;
		this.callback = callback;
	}

	public void start() {
		manager.queryInventory(new BillingClient.QueryInventoryListener() {
			@Override
			public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
				// A null inventory grants nothing, but the callback is still made.
				if (inventory != null) {
					for (Purchase purchase : inventory.getAllPurchases()) {
						// A "subs" purchase restores the subscription without a success screen.
						// Any other type is granted as a paid, restored issue by its sku, with no
						// Issue object.
						if (purchase.getItemType().equals("subs")) {
							manager.grantMonthlySubscription(context, false);
						} else {
							manager.grantIssue(purchase.getSku(), true, false, true, false, null);
						}
					}
				}
				// The callback reflects only the query result: grantIssue and
				// grantMonthlySubscription return nothing, so their outcome is not part of it.
				callback.onRestoreComplete(result.isSuccess());
			}
		});
	}
}

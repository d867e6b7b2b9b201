package com.dorvavo.magclonerbase.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvavo.magclonerreader.datamodel.Issue;

import java.util.ArrayList;
import java.util.List;

import stubs.billing.BillingService;

/**
 * Client of Google Play's billing service. Operations are asynchronous and run one at a time:
 * starting one while another runs (or before setup) throws an IllegalStateException. Answers come
 * on the main thread. Purchases count only as the service reports them paid.
 */
public class BillingClient {

	private static final String TAG = "BillingClient";

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);

		void onPurchaseFinished(BillingResult result, Purchase purchase, Issue issue);

		/** A purchase the service could not complete (consumeAsync). */
		void onPurchaseFailed(BillingResult result, Purchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(List<Purchase> purchases, List<BillingResult> results);
	}

	/**
	 * Every answer is posted to the main looper, so listeners run on the UI thread whichever
	 * thread started the operation.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone;
	private boolean debugLogging;
	/**
	 * The name of the running operation, or null when none runs. start() refuses a second
	 * operation while this is set.
	 */
	private String operation;

	/**
	 * The licence key (an empty placeholder here) checks nothing: a purchase is taken only as the
	 * service reports it.
	 */
	public BillingClient(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/**
	 * Setup always succeeds, but only once the posted runnable runs. An operation started before
	 * the listener is told still throws.
	 */
	public void startSetup(final SetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setupDone = true;
				listener.onSetupFinished(new BillingResult(0, "Setup successful."));
			}
		});
	}

	/** The owned purchases, without product details. */
	public void queryInventoryAsync(QueryInventoryListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * The owned purchases and, when asked, the details of the owned and the given skus; response
	 * 4 when the store knows none of the skus asked for.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryListener listener) {
		start("refresh inventory", new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				List<String> skus = new ArrayList<>();
				for (BillingService.Item item : BillingService.getPurchases()) {
					inventory.purchases.put(item.sku, new Purchase(item.type, item.sku, item.payload));
					skus.add(item.sku);
				}
				// Extra skus count only for a details query. Without it, moreSkus is ignored even
				// when non-null.
				if (querySkuDetails && moreSkus != null) {
					skus.addAll(moreSkus);
				}
				int response = 0;
				if (querySkuDetails) {
					for (BillingService.Item item : BillingService.getSkuDetails(skus)) {
						inventory.skuDetails.put(item.sku, new SkuDetails(item.sku, item.price));
					}
					// ITEM_UNAVAILABLE only when skus were asked for and none came back. For
					// example, 3 skus with 1 detail answer 0, and 0 skus answer 0.
					response = inventory.skuDetails.isEmpty() && !skus.isEmpty() ? BillingService.ITEM_UNAVAILABLE : 0;
				}
				listener.onQueryInventoryFinished(result(response), inventory);
			}
		});
	}

	/** Buys a one-time ("inapp") product; the payload comes back on the purchase. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
		launch("inapp", sku, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
		launch("subs", sku, listener, extraData);
	}

	private void launch(final String type, final String sku, final PurchaseFinishedListener listener, final String payload) {
		start("launchPurchaseFlow", new Runnable() {
			@Override
			public void run() {
				int response = BillingService.purchase(sku, type, payload);
				// A user cancel is reported as -1005, the code BillingResult documents. A Purchase
				// exists only for response 0; on any other response the purchase is null.
				listener.onPurchaseFinished(result(response == BillingService.USER_CANCELED ? -1005 : response),
						response == 0 ? new Purchase(type, sku, payload) : null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final PurchaseFinishedListener listener) {
		start("consume", new Runnable() {
			@Override
			public void run() {
				// Success and failure go to different listener methods. The three-argument
				// onPurchaseFinished is not called from this class.
				BillingResult result = result(BillingService.consume(purchase.getSku()));
				if (result.isSuccess()) {
					listener.onPurchaseFinished(result, purchase);
				} else {
					listener.onPurchaseFailed(result, purchase);
				}
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final ConsumeListener listener) {
		start("consume", new Runnable() {
			@Override
			public void run() {
				// One result per purchase, in the same order, so results.get(i) answers
				// purchases.get(i). An empty list gives an empty results list.
				List<BillingResult> results = new ArrayList<>();
				for (Purchase purchase : purchases) {
					results.add(result(BillingService.consume(purchase.getSku())));
				}
				listener.onConsumeFinished(purchases, results);
			}
		});
	}

	/** Ends the running operation, so another may start. */
	public void endAsync() {
		operation = null;
	}

	/** Disconnects; answers not yet given are dropped. */
	public void dispose() {
		// Pending answers are dropped, so their listeners are never called. startSetup is needed
		// before any further operation.
		handler.removeCallbacksAndMessages(null);
		setupDone = false;
		operation = null;
	}

	/** Flags the operation as running and posts it; it ends before its listener is told. */
	private void start(String name, final Runnable work) {
		// An operation cannot start before setup or while another runs. The message names which of
		// the two applies.
		if (!setupDone || operation != null) {
			throw new IllegalStateException("Can't start " + name + ": " + (setupDone ? operation + " in progress" : "billing not set up"));
		}
		operation = name;
		if (debugLogging) {
			Log.d(TAG, "Starting " + name);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared before the work runs, so a listener can start the next operation from
				// inside its callback without an IllegalStateException.
				operation = null;
				work.run();
			}
		});
	}

	private static BillingResult result(int response) {
		switch (response) {
			case 0: return new BillingResult(response, "OK");
			case -1005: return new BillingResult(response, "User cancelled.");
			case BillingService.ITEM_UNAVAILABLE: return new BillingResult(response, "Item unavailable.");
			case BillingService.ITEM_ALREADY_OWNED: return new BillingResult(response, "Item already owned.");
			// Any code not listed above gets this message; the response code itself is passed
			// through unchanged.
			default: return new BillingResult(response, "Item not owned.");
		}
	}
}

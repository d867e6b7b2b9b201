package com.dorvavo.magclonerbase.purchasing;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;
import com.dorvavo.magclonerreader.requests.GsonRequest;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.dorvavo.magclonerreader.util.AppInfo;
import com.dorvavo.magclonerreader.util.DialogHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Store-independent purchasing: the purchase entry points a store implements, and the grants that
 * record a completed purchase with the server for the signed-in user.
 */
public abstract class BasePurchaseManager {

	/**
	 * Must be set by the subclass before any grant. Each grant builds AccountData and AppInfo from
	 * it.
	 */
	protected Context appContext;
	protected Tracker tracker;
	/**
	 * May be null; a successful grant then tells nobody.
	 */
	protected PurchaseCompleteListener purchaseCompleteListener;
	/**
	 * Must be set before grantCreditSubscription, which reads its subscription id.
	 */
	protected SubsInfoAppData creditSubsInfo;

	/**
	 * True when the purchase is handled without the store: the issue is already owned.
	 */
	public boolean purchaseIssue(Context context, Issue issue, String inAppString) {
		// False sends the caller on to the store.
		return issue.isOwned();
	}

	public abstract void startAutoSubPurchase(SubsInfoAppData subsInfo);

	public abstract void startCreditSubPurchase(SubsInfoAppData creditSubsInfo, Magazine magazine);

	public abstract void clear();

	public abstract void loadIssueDetails(ArrayList<Issue> issues);

	public abstract void loadSubscriptionDetails(ArrayList<SubsInfoAppData> subscriptionsInfoAppDataArray);

	public abstract void queryTierInventory();

	/**
	 * Grants the issue sold under the sku; paid, free and restored tell how it was had, which the
	 * server records alike.
	 */
	public void grantIssue(String sku, boolean paid, boolean free, boolean restored, boolean showSuccessScreen, Issue issue) {
		// Only the sku reaches the server. The issue may be null, as in a restore.
		grant("issue", sku, null, showSuccessScreen);
	}

	/** Grants the app's title for the subscription just bought. */
	public void grantMonthlySubscription(Context context, boolean showSuccessScreen) {
		// The title is the app's single title, and no sku is sent.
		grant("subscription", null, null, showSuccessScreen);
	}

	/** Grants the app's title for the credit subscription in creditSubsInfo. */
	public void grantCreditSubscription(boolean paid, boolean showSuccessScreen) {
		// Throws when creditSubsInfo has not been set.
		grant("credit", null, String.valueOf(creditSubsInfo.getSubscriptionId()), showSuccessScreen);
	}

	/**
	 * Posts the grant; on success the progress is dismissed and the listener told, otherwise a
	 * purchase error is shown.
	 */
	private void grant(String type, String sku, String subscriptionId, final boolean showSuccessScreen) {
		Map<String, String> params = new HashMap<>();
		// With nobody signed in, String.valueOf turns the missing guid into the text "null", so
		// the request is still built.
		params.put("userGuid", String.valueOf(new AccountData(appContext).getUserDetails().UserGuid));
		params.put("type", type);
		// Every grant type needs the app's single title.
		params.put("titleGuid", new AppInfo(appContext).getSingleTitle().getTitleGuid());
		if (sku != null) {
			params.put("sku", sku);
		}
		if (subscriptionId != null) {
			params.put("subscriptionId", subscriptionId);
		}
		RequestManager.getQueue(appContext).add(new GsonRequest<>(Request.Method.POST, RequestManager.getServerUrl(appContext) + "api/grant",
				JsonObject.class, params, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				// Progress is dismissed for both outcomes before anything else is shown.
				DialogHelper.dismissProgress();
				if (response.get("success").getAsBoolean()) {
					if (purchaseCompleteListener != null) {
						purchaseCompleteListener.onPurchaseComplete(showSuccessScreen);
					}
				} else {
					// An answer of success false shows the same error as a network failure, and
					// the listener is not told.
					DialogHelper.showPurchaseError(appContext);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogHelper.dismissProgress();
				DialogHelper.showPurchaseError(appContext);
			}
		}));
	}
}

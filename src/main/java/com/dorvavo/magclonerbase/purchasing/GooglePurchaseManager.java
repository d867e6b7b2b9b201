/*
 * Drives in-app purchases through a BillingClient owned by one shared instance. getInstance either
 * builds that instance or refreshes its context, tracker, activity and listeners, and initBilling
 * starts setup once per client. Until setup reports back, issue-detail and tier-inventory queries
 * are parked in pending fields and rerun from the setup callback, which then tells the
 * SetupListener. Each purchase method launches a flow only when billingReady is set, passing a
 * payload and a listener from createPurchaseListener. A successful result reaches
 * handlePurchaseComplete, which chooses a credit subscription, monthly subscription or
 * single-issue grant from the SKU, item type and payload.
 */
package com.dorvavo.magclonerbase.purchasing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorvavo.magclonerbase.analytics.AnalyticsHelper;
import com.dorvavo.magclonerbase.billing.BillingClient;
import com.dorvavo.magclonerbase.billing.BillingResult;
import com.dorvavo.magclonerbase.billing.Inventory;
import com.dorvavo.magclonerbase.billing.Purchase;
import com.dorvavo.magclonerbase.billing.SkuDetails;
import com.dorvavo.magclonerbase.network.ErrorReporter;
import com.dorvavo.magclonerreader.analytics.AnalyticsTracker;
import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;
import com.dorvavo.magclonerreader.util.DebugLog;
import com.dorvavo.magclonerreader.util.DialogHelper;
import com.pacificmagazines.bridetobe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for google billing. Using the billing client.
 */
public class GooglePurchaseManager extends BasePurchaseManager {

    private static final String LOG_TAG = "GooglePurchasing";
    public static final String CREDIT_PREFIX = "credit_";
    public static final String TITLE_SUB_ID_PREFIX = "titlesubid=";
    /**
     * The shared instance. getInstance creates it on the first call and afterwards only overwrites
     * the fields it is given as non-null.
     */
    private static GooglePurchaseManager instance;

    /**
     * Set by startAutoSubPurchase and read by handlePurchaseComplete when a "subs" purchase
     * completes.
     */
    private SubsInfoAppData subscriptionInfo; // used for analytics tracking
    private PurchaseListener purchaseListener;
    private SetupListener setupListener;
    private Activity parentActivity;

    public  BillingClient billingClient;
    /**
     * Set only by the setup callback and cleared by dispose. Purchase and query methods check it
     * before using billingClient.
     */
    private boolean billingReady = false;

    /**
     * Set when queryIssueDetails runs before setup or the client throws IllegalStateException. The
     * setup callback replays pendingIssueSkus.
     */
    private boolean hasPendingIssueQuery;
    private List<String> pendingIssueSkus;
    /**
     * Set when queryTierInventory runs before setup, so the setup callback calls
     * queryTierInventory again.
     */
    private boolean hasPendingSetupAction;
    /**
     * Collected by queuePurchase and handed to consumePurchases as one list by
     * flushPendingPurchases.
     */
    private List<Purchase> pendingPurchases;

    /**
     * Receives inventory query results, and a purchase result that was logged as already owned.
     */
    public interface PurchaseListener {
        void onInventoryLoaded(Inventory inventory);

        void onSubscriptionInventoryLoaded(Inventory inventory);

        void onAlreadyOwned();
    }

    public interface SetupListener {
        void onSetupComplete();
    }

    /**
     * Starts billing setup at once, so context must be non-null: initBilling reads the licence key
     * through it.
     */
    private GooglePurchaseManager(Context context, Tracker tracker, Activity activity, PurchaseListener purchaseListener, PurchaseCompleteListener purchaseCompleteListener, SetupListener setupListener){
        appContext = context;
        this.tracker = tracker;
        parentActivity = activity;
        this.purchaseListener = purchaseListener;
        this.purchaseCompleteListener = purchaseCompleteListener;
        this.setupListener = setupListener;
        initBilling();
    }

    /**
     * A null argument keeps the stored value, which lets PurchasePricingHelper pass only its
     * SetupListener. If setup has already finished, the setup listener is called synchronously
     * here, because an existing client's setup callback will not fire again.
     */
    public static GooglePurchaseManager getInstance(Context context, Tracker tracker, Activity activity, PurchaseListener purchaseListener, PurchaseCompleteListener purchaseCompleteListener, SetupListener setupListener) {
        if (instance == null) {
            instance = new GooglePurchaseManager(context, tracker, activity, purchaseListener, purchaseCompleteListener, setupListener);
        } else {
            if (context != null)
                instance.appContext = context;
            if (tracker != null)
                instance.tracker = tracker;
            if (activity != null)
                instance.parentActivity = activity;
            if (purchaseListener != null)
                instance.purchaseListener = purchaseListener;
            if (purchaseCompleteListener != null)
                instance.purchaseCompleteListener = purchaseCompleteListener;
            if (setupListener != null)
                instance.setupListener = setupListener;

            if (instance.billingReady && instance.setupListener != null)
                instance.setupListener.onSetupComplete();
            // Does nothing while a client exists; builds and sets up a new one after dispose has
            // cleared it.
            instance.initBilling();
        }

        return instance;
    }

    public boolean isBillingReady(){
        return billingReady;
    }

    /**
     * The null check means repeated calls never start a second setup on the same instance.
     */
    public void initBilling() {
        if (billingClient == null) {
            final String base64EncodedPublicKey = appContext.getString(R.string.googlelicence);
            billingClient = new BillingClient(appContext, base64EncodedPublicKey);

            billingClient.enableDebugLogging(false);
            billingClient.startSetup(new BillingClient.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        Log.d("billing", "Problem setting up In-app Billing: " + result);
                    }

                    Log.d("billing", "Hooray, IAB is fully set up!");
                    billingReady = true;

                    // Replays a parked issue query and then the tier inventory query before
                    // notifying the setup listener.
                    if (hasPendingIssueQuery){
                        queryIssueDetails(pendingIssueSkus);
                    }

                    if(hasPendingSetupAction){
                        queryTierInventory();
                    }

                    // Notify listeners
                    if(setupListener != null) {
                        setupListener.onSetupComplete();
                    }

                }
            });
        }

    }

    @Override
    public boolean purchaseIssue(final Context context, Issue issue, String inAppString) {
        if(super.purchaseIssue(context, issue, inAppString)){
            return true;
        }

        if(billingClient == null) {
            return false;
        }

        if (inAppString == null) {
            ErrorReporter.getInstance(appContext).report(context.getString(R.string.app_name), "Issue SKU == null\n\n" + issue.getId());
            DebugLog.logTrace(LOG_TAG, "issue purchase string is null");
            return false;
        }

        try {
            AnalyticsTracker.trackEvent(appContext,"InAppPurchasing","Issue","Issue - Paid - Start");
            if(billingReady) {
                // The issue id is sent as the payload. The listener is built with
                // showSuccessScreen true, so failures show an error message.
                billingClient.launchPurchaseFlow(parentActivity, inAppString, 2001, createPurchaseListener(true), String.valueOf(issue.getId()));
            }
        } catch (Exception ex) {

            // A launch failure hides the progress dialog and shows a generic error; the method
            // still returns true.
            ex.printStackTrace();

            DialogHelper.dismissProgress();
            DialogHelper.showGenericError(appContext);
   }
        return true;
    }

    @Override
    public void startAutoSubPurchase(SubsInfoAppData subsInfo) {
        subscriptionInfo = subsInfo;
        DebugLog.logVerbose(LOG_TAG, "startAutoSubPurchase: " + subsInfo.getInAppPurchaseString());

        if(subsInfo.getInAppPurchaseString() == null){
            DebugLog.logTrace(LOG_TAG, "Subscription purchase string is null");
            ErrorReporter.getInstance(appContext).report(appContext.getString(R.string.app_name), "Autosub SKU == null\n\n" + subsInfo.getSubscriptionId());
            return;
        }

        if(tracker != null) {
            tracker.trackSubscriptionStart(subsInfo.getInAppPurchaseString());
        }

        try {
            AnalyticsTracker.trackEvent(appContext,"InAppPurchasing","Subscription","Subscription - " + subscriptionInfo.getNumberOfMonths() + " Months - Start");
            if(billingReady) {
                billingClient.launchSubscriptionPurchaseFlow(parentActivity, subsInfo.getInAppPurchaseString(), 2002, createPurchaseListener(true), String.valueOf(subsInfo.getSubscriptionId()));
            }
        } catch (Exception ex) {

            ex.printStackTrace();

            DialogHelper.dismissProgress();
        }
    }

    @Override
    public void startCreditSubPurchase(SubsInfoAppData creditSubsInfo, Magazine magazine) {
        this.creditSubsInfo = creditSubsInfo;
        if(creditSubsInfo.getInAppPurchaseString() == null){
            DebugLog.logTrace(LOG_TAG, "Subscription purchase string is null");
            ErrorReporter.getInstance(appContext).report(appContext.getString(R.string.app_name), "Credit sub SKU == null\n\n" + creditSubsInfo.getSubscriptionId());
            return;
        }

        try {
            if(billingReady) {
                AnalyticsTracker.trackEvent(appContext, "InAppPurchasing", "Subscription", "Subscription - " + creditSubsInfo.getNumberOfIssues() + " Issues - Start");
                // Example: title guid "abc" and subscription id 12 give "credit_abctitlesubid=12".
                String extraData = CREDIT_PREFIX + magazine.getTitleGuid() + TITLE_SUB_ID_PREFIX + creditSubsInfo.getSubscriptionId();
                billingClient.launchPurchaseFlow(parentActivity, creditSubsInfo.getInAppPurchaseString(), 2003, createPurchaseListener(true), extraData);
            }
        } catch (Exception ex) {
            // On a launch failure the client's async operation is ended as well as the progress
            // dialog hidden.
            DialogHelper.dismissProgress();
            billingClient.endAsync();
        }
        // Reached whether or not the launch threw; only the null-SKU return skips it.
        DialogHelper.dismissProgress();
    }

    @Override
    public void clear(){
        // do nothing
    }

    /**
     * Hands this manager to a RestoreTask and starts it; the callback is passed straight through.
     */
    public void restoreAll(RestoreTask.RestoreCallback callback) {
        RestoreTask restore = new RestoreTask(appContext, this, callback);
        restore.start();
    }

    /**
     * When billing is not ready the query is skipped and the listener is never called.
     */
    public void queryInventory(BillingClient.QueryInventoryListener listener){
        try {
            if(billingReady) {
                billingClient.queryInventoryAsync(listener);
            }
        } catch (IllegalStateException e){
            // An IllegalStateException from the client becomes a BillingResult with code 6 and a
            // null inventory, so the caller still gets an answer.
            BillingResult result = new BillingResult(6, "Another aysnc operation in progress");
            listener.onQueryInventoryFinished(result, null);
        }
    }

    /**
     * Skipped without calling the listener when billing is not ready.
     */
    public void consumeWithListener(Purchase purchase, final BillingClient.PurchaseFinishedListener listener){
        if(billingReady) {
            billingClient.consumeAsync(purchase, listener);
        }
    }

    public void queuePurchase(Purchase purchase){
        if(pendingPurchases == null){
            pendingPurchases = new ArrayList<>();
        }

        pendingPurchases.add(purchase);
    }

    /**
     * Drops the list after handing it over, so the next queuePurchase starts a fresh one.
     */
    public void flushPendingPurchases(){
        consumePurchases(pendingPurchases);
        pendingPurchases = null;
    }

    /**
     * Consumes only "inapp" items whose SKU contains the tier prefix, wrapped in a one-element
     * list; other purchases are ignored.
     */
    public void consumeTierPurchase(Purchase purchase){
        DebugLog.logVerbose(LOG_TAG, "Starting consume of purchase:" + purchase.getSku());

        if(purchase.getItemType().equals("inapp") && purchase.getSku().contains("com.triactivemedia.")){
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            consumePurchases(purchases);
        }
    }

    /**
     * Does not check billingReady. The completion callback only logs, so per-purchase results are
     * not acted on, and an IllegalStateException is printed and dropped.
     */
    public void consumePurchases(List<Purchase> purchases){
        DebugLog.logVerbose(LOG_TAG, "Starting consume purchases");

        try {
            billingClient.consumeAsync(purchases, new BillingClient.ConsumeListener() {
                @Override
                public void onConsumeFinished(List<Purchase> purchases, List<BillingResult> results) {
                    DebugLog.logVerbose(LOG_TAG, "Consume purchases complete");
                }
            });
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Disposes the client only after setup finished and swallows any error. It then clears both
     * fields so a later initBilling builds a new client.
     */
    public void dispose(){
        try {
            if (billingClient != null && billingReady){
                billingClient.dispose();
            }
        } catch (Exception e){}

        billingClient = null;
        billingReady = false;
    }

    @Override
    public void loadIssueDetails(ArrayList<Issue> issues){
        DebugLog.logVerbose(LOG_TAG, "Creating list of issues to get IAP details for");
        final List<String> skuList = new ArrayList<>();
        for (Issue issue : issues) {
            if(issue.getAndroidInAppPurchaseString() != null && !issue.getAndroidInAppPurchaseString().equals("") && !issue.getAndroidInAppPurchaseString().equals("null")) {
                skuList.add(issue.getAndroidInAppPurchaseString());
            }
        }

        queryIssueDetails(skuList);
    }

    /**
     * Before setup the SKUs are parked, and only the latest list is kept: a second call overwrites
     * the first. The listener passes the inventory on without checking the result.
     */
    private void queryIssueDetails(List<String> skus){

        if(!billingReady) {
            pendingIssueSkus = skus;
            hasPendingIssueQuery = true;
            return;
        }

        DebugLog.logVerbose(LOG_TAG, skus.toString());
        DebugLog.logVerbose(LOG_TAG, "Creating the listener for the issue IAP info");

        // Listener that's called when we finish querying the items and subscriptions we own
        BillingClient.QueryInventoryListener queryFinishedListener = new BillingClient.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                if (purchaseListener != null) {
                    DebugLog.logVerbose(LOG_TAG, "Received IAP info");
                    purchaseListener.onInventoryLoaded(inventory);
                }
            }
        };


        if(billingReady) {
            DebugLog.logVerbose(LOG_TAG, "Starting async process to get IAP info");
            try {
                billingClient.queryInventoryAsync(true, skus, queryFinishedListener);
                hasPendingIssueQuery = false;
            } catch (IllegalStateException ex){
                hasPendingIssueQuery = true;
                pendingIssueSkus = skus;
            }
        } else {
            hasPendingIssueQuery = true;
            pendingIssueSkus = skus;
        }
    }

    @Override
    public void loadSubscriptionDetails(ArrayList<SubsInfoAppData> subscriptionsInfoAppDataArray) {
        if (subscriptionsInfoAppDataArray != null) {
            final List<String> subSkuList = new ArrayList<String>();
            for (SubsInfoAppData sub : subscriptionsInfoAppDataArray) {
                subSkuList.add(sub.getInAppPurchaseString());
            }

            // Listener that's called when we finish querying the items and subscriptions we own
            BillingClient.QueryInventoryListener mQueryFinishedListener = new BillingClient.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                    if (purchaseListener != null) {
                        purchaseListener.onSubscriptionInventoryLoaded(inventory);
                    }

                }
            };

            if(billingReady) {
                billingClient.queryInventoryAsync(true, subSkuList, mQueryFinishedListener);
            }

        }
    }

    @Override
    public void queryTierInventory(){

        if (purchaseListener != null) {
            purchaseListener.onInventoryLoaded(null);
        }

        if (!billingReady){
            hasPendingSetupAction = true;
            return;
        }

        final List<String> skus = new ArrayList<>();
        // Builds 65 SKUs, from the tier prefix plus 1 up to the tier prefix plus 65.
        for (int i = 1; i < 66; i++) {
            skus.add("com.triactivemedia.tier" + i);
        }

        // Listener that's called when we finish querying the items and subscriptions we own
        BillingClient.QueryInventoryListener queryFinishedListener = new BillingClient.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                // On success every tier price found is saved to PriceStore before the listener
                // gets the inventory; a failed result reports nothing.
                if (result.isSuccess()) {
                    DebugLog.logVerbose(LOG_TAG, "Received IAP info");

                    // Grab prices and store them
                    for(String sku : skus){
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        if(skuDetails != null) {
                            PriceStore.savePrice(appContext, skuDetails.getSku(), skuDetails.getPrice());
                        }
                    }

                    if (purchaseListener != null) {
                        purchaseListener.onInventoryLoaded(inventory);
                    }
                }
            }
        };

        try {
            billingClient.queryInventoryAsync(true, skus, queryFinishedListener);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Single-SKU query used by PurchasePricingHelper; when billing is not ready the listener is
     * never called.
     */
    protected void querySku(String sku, BillingClient.QueryInventoryListener listener){
        if(billingReady) {
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            billingClient.queryInventoryAsync(true, skus, listener);
        }
    }

    /**
     * showSuccessScreen goes to the grant methods and decides whether failure messages are shown.
     * The two-argument callback forwards with a null issue, and every outcome ends the client's
     * async operation.
     */
    private BillingClient.PurchaseFinishedListener createPurchaseListener(final boolean showSuccessScreen){
        return new BillingClient.PurchaseFinishedListener() {

            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                billingClient.endAsync();
                onPurchaseFinished(result, purchase, null);
            }

            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase, Issue issue) {

                billingClient.endAsync();

                // Every failure hides progress. A response logged as already owned calls
                // onAlreadyOwned, one logged as user cancelled shows nothing, and the rest show
                // the result message when showSuccessScreen is set.
                if (result.isSuccess()) {
                    DebugLog.logVerbose(LOG_TAG, "Purchase success");
                    handlePurchaseComplete(purchase, showSuccessScreen, issue);
                } else {
                    DebugLog.logVerbose(LOG_TAG, "Purchase failure");
                    DialogHelper.dismissProgress();
                    if (result.getResponse() == 7) {
                        DebugLog.logVerbose(LOG_TAG, "Item already owned");
                        if (purchaseListener != null) {
                            purchaseListener.onAlreadyOwned();
                        }
                    } else if (result.getResponse() == -1005) {
                        DebugLog.logVerbose(LOG_TAG, "User cancelled");
                    } else if (result.getResponse() == 4 || result.getResponse() == 5) {
                        DebugLog.logVerbose(LOG_TAG, "Item unavailable");
                        if (showSuccessScreen) {
                            DialogHelper.showErrorMessage(appContext, result.getMessage());
                        }
                    } else {
                        DebugLog.logVerbose(LOG_TAG, "Other error: " + result.getMessage());
                        if (showSuccessScreen) {
                            DialogHelper.showErrorMessage(appContext, result.getMessage());
                        }
                    }
                }
            }

            // Only ends the async operation and hides progress; no message is shown.
            @Override
            public void onPurchaseFailed(BillingResult result, Purchase purchase) {
                billingClient.endAsync();
                DialogHelper.dismissProgress();
            }
        };
    }

    /**
     * The credit check must come first: a credit purchase is a tier SKU that would otherwise fall
     * into the single-issue branch. For example, a tier SKU with payload "credit_abc…" is granted
     * as credit, while the same SKU with payload "57" grants an issue and is then consumed.
     */
    private void handlePurchaseComplete(Purchase purchase, boolean showSuccessScreen, Issue issue) {
        billingClient.endAsync();
        DebugLog.logVerbose(LOG_TAG, "purchaseComplete. Getting id");

        DialogHelper.showProgress(appContext);

        try {
            String sku = purchase.getSku();
            if (sku.startsWith("com.triactivemedia.tier") && purchase.getDeveloperPayload().startsWith(CREDIT_PREFIX)) {
                Log.v(LOG_TAG, "Complete purchase of Brightleaf credit subscription");

                // consumeTierPurchase also requires item type "inapp", so only in-app tier
                // purchases are consumed.
                consumeTierPurchase(purchase);
                grantCreditSubscription(true, showSuccessScreen);
                AnalyticsHelper.getInstance(appContext).trackCreditPurchase(creditSubsInfo, purchase);
            } else if (purchase.getItemType().equals("subs")) {
                Log.v(LOG_TAG, "Complete purchase of monthly sub");
                grantMonthlySubscription(appContext, showSuccessScreen);
                AnalyticsHelper.getInstance(appContext).trackSubscriptionPurchase(subscriptionInfo, purchase, appContext);
            } else {
                Log.v(LOG_TAG, "Complete purchase of single issue");
                // grant issue
                grantIssue(purchase.getSku(), true, false, false, showSuccessScreen, issue);

                // Consume tier purchases
                if(sku.startsWith("com.triactivemedia.tier")){
                    consumeTierPurchase(purchase);
                }

                AnalyticsHelper.getInstance(appContext).trackIssuePurchase(issue, purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showPurchaseError(appContext);
            DialogHelper.dismissProgress();
            return;
        }

        // Track the completed purchase
        try {
            if (purchase.getSku().startsWith("com.triactivemedia.tier") && purchase.getDeveloperPayload().startsWith(CREDIT_PREFIX)) { // credit subscription
                AnalyticsTracker.trackEvent(appContext, "InAppPurchasing", "Subscription", "Subscription - " + creditSubsInfo.getNumberOfIssues() + " Months - Complete");
            } else if (purchase.getItemType().equals("subs")) { // subscription
                // The label uses the month count for auto-renewing subscriptions and the issue
                // count otherwise.
                AnalyticsTracker.trackEvent(appContext, "InAppPurchasing", "Subscription", "Subscription - " + (subscriptionInfo.isAutorenewable() ? subscriptionInfo.getNumberOfMonths() + " Months" : subscriptionInfo.getNumberOfIssues() + " Issues") + " - Complete");
            } else { //issue
                AnalyticsTracker.trackEvent(appContext, "InAppPurchasing", "Issue", "Issue - Paid - Complete");
            }
        } catch (Exception ex) {
        }
    }


}

/*
 * Fills TextViews with prices for SKUs, using PriceStore first and otherwise querying one SKU at a
 * time through the shared GooglePurchaseManager. Requests wait in a first-in, first-out list: the
 * first request added to an empty list starts processing, and each query callback removes its item
 * and starts the next. The helper registers itself as the manager's SetupListener, so requests are
 * held until billing setup finishes and the list is then drained.
 */
package com.dorvavo.magclonerbase.purchasing;

import android.content.Context;
import android.widget.TextView;

import com.dorvavo.magclonerbase.billing.BillingClient;
import com.dorvavo.magclonerbase.billing.BillingResult;
import com.dorvavo.magclonerbase.billing.Inventory;
import com.dorvavo.magclonerbase.billing.SkuDetails;
import com.dorvavo.magclonerbase.network.ErrorReporter;
import com.dorvavo.magclonerreader.util.DebugLog;
import com.pacificmagazines.bridetobe.R;

import java.util.ArrayList;

/**
 * Helper for getting the pricing for an issue. Requests are queued and it will fetch from inventory
 * if it's not in the price store.
 */
public class PurchasePricingHelper implements GooglePurchaseManager.SetupListener{

    private static final String LOG_TAG = "GooglePurchasingPricing";

    /**
     * One pending lookup: the SKU, the view to fill, and text placed before the price.
     */
    private class PriceRequest{
        String sku;
        TextView priceView;
        String extraText;

        public PriceRequest(String sku, TextView priceView, String extraText) {
            this.sku = sku;
            this.priceView = priceView;
            this.extraText = extraText;
        }
    }

    public interface PriceListener{
        void onPriceLoaded(PriceRequest priceRequest, SkuDetails details);
    }

    private GooglePurchaseManager purchaseManager;
    private ArrayList<PriceRequest> pendingRequests;
    /**
     * Set only by onSetupComplete; until then processNextRequest does nothing and requests stay
     * queued.
     */
    private boolean billingReady;
    private Context context;

    private static PurchasePricingHelper instance;

    /**
     * The context is used only on the first call; later calls return the existing helper.
     */
    public static PurchasePricingHelper getInstance(Context context){
        if(instance == null){
            instance = new PurchasePricingHelper(context);
        }

        return instance;
    }

    private PurchasePricingHelper(Context context){
        // Passes only this as listener; the nulls keep the manager's earlier values. If billing is
        // already ready, onSetupComplete runs inside this call before pendingRequests is assigned.
        purchaseManager = GooglePurchaseManager.getInstance(context, null, null, null, null, this);
        pendingRequests = new ArrayList<PriceRequest>();
        this.context = context;
        DebugLog.logVerbose(LOG_TAG, "Initialisation complete");
    }

    /**
     * A null SKU is ignored. A cached price is shown at once; for example, extraText "From " and
     * price "$1.99" give "From $1.99".
     */
    public void requestPrice(String sku, TextView priceView, String extraText){
        if(sku == null){
            DebugLog.logTrace(LOG_TAG, "In app purchase string is null");
            return;
        }

        DebugLog.logVerbose(LOG_TAG, "Adding request for " + sku);

        String price = PriceStore.getPrice(context, sku);
        if(price != null){
            priceView.setText(extraText + price);
        } else {

            // Skip if pending
            for(PriceRequest item : pendingRequests){
                if(item.sku.equals(sku)){
                    return;
                }
            }

            PriceRequest item = new PriceRequest(sku, priceView, extraText);
            // Only a request added to an empty list starts processing. Later ones wait for the
            // callback chain, so two queries never start from here at once.
            if(pendingRequests.size() == 0) {
                pendingRequests.add(item);
                processNextRequest();
            } else {
                pendingRequests.add(item);
            }
        }
    }

    /**
     * Queries the head of the queue, which stays queued until its answer. The callback starts the
     * next item, so queries run one at a time in order.
     */
    private void processNextRequest(){
        // When billing is not ready the head stays queued until onSetupComplete.
        if(billingReady) {
            final PriceRequest item = pendingRequests.get(0);

            DebugLog.logVerbose(LOG_TAG, "Starting async query for " + item.sku);

            purchaseManager.querySku(item.sku, new BillingClient.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                    if(result.isSuccess()) {
                        DebugLog.logVerbose(LOG_TAG, "Recieved inventory for " + item.sku);
                        try {
                            SkuDetails skuDetails = inv.getSkuDetails(item.sku);
                            // Missing details or a null price leave the view unchanged and nothing
                            // is cached.
                            if (skuDetails != null && skuDetails.getPrice() != null) {
                                PriceStore.savePrice(context, skuDetails.getSku(), skuDetails.getPrice());
                                item.priceView.setText(item.extraText + skuDetails.getPrice());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (result.getResponse() == 4){
                        ErrorReporter reporter = ErrorReporter.getInstance(context);
                        reporter.report("Google Play Missing IAP - " + context.getString(R.string.app_name), item.sku);
                    }

                    // The item is removed whatever the outcome, so one failing SKU does not stall
                    // the rest of the list.
                    pendingRequests.remove(item);
                    if(pendingRequests.size() > 0){
                        processNextRequest();
                    }
                }
            });
        }
    }

    @Override
    public void onSetupComplete() {
        DebugLog.logVerbose(LOG_TAG, "Billing setup complete");
        billingReady = true;
        // The null check covers the call made during construction, before pendingRequests exists.
        if(pendingRequests != null && pendingRequests.size() > 0){
            processNextRequest();
        }
    }
}

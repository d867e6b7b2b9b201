// Stand-in for Google Play's billing service, which cannot be had here. It knows only the products
// a caller registered, owns nothing, and ends every purchase flow unpurchased (user cancelled)
// unless a test's own call set the next purchase to be paid. It consumes what it is asked to.
package stubs.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingService {

    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** A product (sku, type "inapp" or "subs", price) or, with its payload, a purchase of one. */
    public static class Item {
        public final String sku, type, price, payload;

        Item(String sku, String type, String price, String payload) {
            this.sku = sku;
            this.type = type;
            this.price = price;
            this.payload = payload;
        }
    }

    private static final Map<String, Item> products = new LinkedHashMap<>();
    private static final Map<String, Item> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;

    public static void register(String sku, String type, String price) {
        products.put(sku, new Item(sku, type, price, null));
    }

    /** A test's call: the next purchase flow is paid. */
    public static void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** Forgets products, purchases and the paid flag (the service's state outlives a test). */
    public static void reset() {
        products.clear();
        owned.clear();
        nextPurchasePaid = false;
    }

    /** Details of the registered products among the skus. */
    public static List<Item> getSkuDetails(List<String> skus) {
        List<Item> details = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        return details;
    }

    public static List<Item> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** The purchase flow's answer; only a paid flow owns the product. */
    public static int purchase(String sku, String type, String payload) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        Item product = products.get(sku);
        if (product == null || !product.type.equals(type)) {
            return ITEM_UNAVAILABLE;
        }
        if (owned.containsKey(sku)) {
            return ITEM_ALREADY_OWNED;
        }
        if (!paid) {
            return USER_CANCELED;
        }
        owned.put(sku, new Item(sku, type, product.price, payload));
        return OK;
    }

    public static int consume(String sku) {
        return owned.remove(sku) != null ? OK : ITEM_NOT_OWNED;
    }
}

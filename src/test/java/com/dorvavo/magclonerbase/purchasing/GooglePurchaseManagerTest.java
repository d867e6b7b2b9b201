/*
 * Drives GooglePurchaseManager against the BillingService test class, which holds registered
 * products and purchases in static state, and against TestServer's HTTP server. Grants made by the
 * server are read back through owned(). setUp clears and registers four products with prices,
 * saves the reader's login and builds the manager singleton. The manager is given a listener and a
 * completion callback that feed the counters below. Billing answers arrive on the main looper, so
 * tests call idle() or wait on a counter before asserting. Purchases count as paid only after
 * setNextPurchasePaid.
 */
package com.dorvavo.magclonerbase.purchasing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dorvavo.magclonerbase.billing.BillingClient;
import com.dorvavo.magclonerbase.billing.Inventory;
import com.dorvavo.magclonerbase.billing.Purchase;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.UserDetails;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.dorvavo.magclonerreader.util.AppInfo;
import com.dorvavo.magclonerreader.util.DialogHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseManagerTest {

    /**
     * Two single-issue products, registered in setUp as "inapp" at different prices.
     */
    static final String SKU104 = "com.example.weddingweekly.issue104", SKU103 = "com.example.weddingweekly.issue103";
    /**
     * SUB is the only "subs" product; TIER is an "inapp" product that a credit subscription
     * purchase consumes.
     */
    static final String SUB = "com.example.weddingweekly.year", TIER = "com.triactivemedia.tier5";
    /**
     * A second account, used to show that restoring grants owned purchases to whoever is signed
     * in.
     */
    static final String NEW_GUID = "9d4e7b10-3c2f-4a86-b7e1-5f6a7b8c9d02";

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    Activity activity;
    GooglePurchaseManager manager;
    /**
     * completions counts calls to the completion callback passed in setUp, alreadyOwned counts
     * listener calls, and restores counts restoreAll callbacks.
     */
    int completions, alreadyOwned, restores;
    Inventory issueInventory, subsInventory, ownedInventory;

    /**
     * Overrides three callbacks and stores each inventory into a field so tests can read prices
     * after idling.
     */
    final GooglePurchaseManager.PurchaseListener listener = new GooglePurchaseManager.PurchaseListener() {
        public void onInventoryLoaded(Inventory inventory) { issueInventory = inventory; }
        public void onSubscriptionInventoryLoaded(Inventory inventory) { subsInventory = inventory; }
        public void onAlreadyOwned() { alreadyOwned++; }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(app);
        // BillingService state is static, so it is cleared before registering, or purchases from
        // an earlier test would still count as owned.
        BillingService.reset();
        BillingService.register(SKU104, "inapp", "£2.99");
        BillingService.register(SKU103, "inapp", "£2.49");
        BillingService.register(SUB, "subs", "£24.99");
        BillingService.register(TIER, "inapp", "£9.99");
        // The login is saved before the manager is built, so the manager works for the reader's
        // GUID from its first request.
        login(TestServer.READER_GUID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two arguments are the completion callback that counts grants and an empty
        // runnable.
        manager = GooglePurchaseManager.getInstance(app, new Tracker(), activity, listener, s -> completions++, () -> { });
        // Lets billing setup finish before any test starts a purchase.
        idle();
    }

    @After
    public void tearDown() {
        manager.dispose();
        server.stop(0);
    }

    @Test
    public void unpaidFlowsEndUnpurchasedAndNullSkusAreReported() throws Exception {
        // Each flow opens a progress dialog first. The assertions after idle() show an unpaid flow
        // closes it again.
        DialogHelper.showProgress(activity);
        assertTrue(manager.purchaseIssue(activity, issue(104, SKU104), SKU104));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DialogHelper.showProgress(activity);
        manager.startAutoSubPurchase(sub(SUB));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        manager.startCreditSubPurchase(sub(TIER), new AppInfo(app).getSingleTitle());
        idle();
        // Three unpaid flows lead to no completion, no stored purchase and no grant on the server.
        assertEquals(0, completions);
        assertTrue(BillingService.getPurchases().isEmpty());
        assertFalse(owned(104, TestServer.READER_GUID));

        // A null SKU makes purchaseIssue return false, and each of the three null-SKU calls logs
        // one ErrorReporter entry.
        assertFalse(manager.purchaseIssue(activity, issue(104, null), null));
        manager.startAutoSubPurchase(sub(null));
        manager.startCreditSubPurchase(sub(null), new AppInfo(app).getSingleTitle());
        assertEquals(3, ShadowLog.getLogsForTag("ErrorReporter").size());
        manager.billingClient.queryInventoryAsync((r, i) -> { }); // nothing was launched: the client is free
    }

    @Test
    public void paidPurchasesAreGrantedAndTierConsumed() throws Exception {
        // buy() makes one paid purchase; buying the same SKU again reports onAlreadyOwned instead
        // of starting a second grant.
        buy(issue(104, SKU104));
        assertTrue(owned(104, TestServer.READER_GUID));
        manager.purchaseIssue(activity, issue(104, SKU104), SKU104);
        idle();
        assertEquals(1, alreadyOwned);

        assertFalse(owned(101, TestServer.READER_GUID));
        BillingService.setNextPurchasePaid();
        manager.startAutoSubPurchase(sub(SUB));
        // completions reaches 2 here: one from buy and one from the subscription, which also
        // grants issue 101.
        TestServer.waitFor(() -> completions == 2);
        assertTrue(owned(101, TestServer.READER_GUID));

        BillingService.setNextPurchasePaid();
        manager.startCreditSubPurchase(sub(TIER), new AppInfo(app).getSingleTitle());
        TestServer.waitFor(() -> completions == 3);
        // Three paid purchases were made. Consuming the tier leaves the issue and the
        // subscription, so two remain.
        assertEquals(2, BillingService.getPurchases().size()); // the tier was consumed
    }

    @Test
    public void inventories() {
        // Disposes and asks for the instance again, so billing setup has to run anew. The queries
        // below are asked before that setup has run.
        manager.dispose();
        GooglePurchaseManager.getInstance(app, null, null, null, null, null);
        BillingService.register("null", "inapp", "£0");
        BillingService.register("", "inapp", "£0");
        // Includes the SKUs "null", "" and null next to SKU104. The first two are registered, so
        // their absence below comes from the manager leaving them out of the query.
        manager.loadIssueDetails(new ArrayList<>(Arrays.asList(issue(101, "null"), issue(102, ""), issue(103, null), issue(104, SKU104))));
        // Nothing arrives before the looper runs. The listener from setUp still receives the
        // inventory, so the nulls passed above do not replace it.
        assertNull(issueInventory);
        idle(); // setup runs the query asked before it
        assertEquals("£2.99", issueInventory.getSkuDetails(SKU104).getPrice());
        assertNull(issueInventory.getSkuDetails("null"));
        assertNull(issueInventory.getSkuDetails(""));

        manager.loadSubscriptionDetails(new ArrayList<>(Arrays.asList(sub(SUB))));
        idle();
        assertEquals("£24.99", subsInventory.getSkuDetails(SUB).getPrice());

        manager.queryTierInventory();
        idle();
        // The tier query writes its price into PriceStore instead of calling the listener.
        assertEquals("£9.99", PriceStore.getPrice(app, TIER));
    }

    @Test
    public void restoreAllGrantsWhatIsOwned() throws Exception {
        // With nothing bought, restoreAll still reports once and grants nothing.
        manager.restoreAll(ok -> restores++);
        idle();
        assertEquals(1, restores);
        assertEquals(0, completions);
        buy(issue(104, SKU104));
        buy(issue(103, SKU103));
        login(NEW_GUID);
        manager.restoreAll(ok -> restores++);
        // buy() brought completions to 2. Restoring under NEW_GUID grants both purchases again,
        // reaching 4.
        TestServer.waitFor(() -> completions == 4);
        assertEquals(2, restores);
        assertTrue(owned(103, NEW_GUID) && owned(104, NEW_GUID));
    }

    @Test
    public void queuedPurchasesAreConsumedAndDisposeBuildsNewClient() throws Exception {
        buy(issue(104, SKU104));
        // Collects what the billing client reports as owned, which here is the purchase of SKU104.
        manager.queryInventory((r, i) -> ownedInventory = i);
        idle();
        for (Purchase purchase : ownedInventory.getAllPurchases()) {
            manager.queuePurchase(purchase);
        }
        // Queued purchases are consumed only on flush, after which the billing side holds none.
        manager.flushPendingPurchases();
        idle();
        assertTrue(BillingService.getPurchases().isEmpty());

        BillingClient old = manager.billingClient;
        manager.dispose();
        // getInstance returns the same manager after dispose, but with a new billing client that
        // is not ready until the looper runs its setup.
        assertSame(manager, GooglePurchaseManager.getInstance(app, null, null, null, null, null));
        assertNotSame(old, manager.billingClient);
        assertFalse(manager.isBillingReady());
        idle();
        assertTrue(manager.isBillingReady());
    }

    @Test
    public void pricingHelperRequestPrice() {
        manager.dispose();
        GooglePurchaseManager.getInstance(app, null, null, null, null, null);
        PurchasePricingHelper helper = PurchasePricingHelper.getInstance(app);
        TextView first = new TextView(app), pending = new TextView(app), other = new TextView(app);
        // Two requests for SKU104 are made before setup. The second, made while the first is
        // waiting, leaves its view unchanged.
        helper.requestPrice(SKU104, first, "Buy ");
        helper.requestPrice(SKU104, pending, "Buy ");
        helper.requestPrice(SKU103, other, "");
        idle(); // both queued requests run after setup
        assertEquals("Buy £2.99", first.getText().toString());
        assertEquals("", pending.getText().toString());
        assertEquals("£2.49", other.getText().toString());

        TextView stored = new TextView(app), unknown = new TextView(app), sub = new TextView(app);
        // After the first answer the price is stored, so this request fills the view at once with
        // the new prefix.
        helper.requestPrice(SKU104, stored, "Now ");
        assertEquals("Now £2.99", stored.getText().toString());
        // An unknown SKU leaves the view empty and logs an ErrorReporter entry naming the SKU. A
        // subscription SKU is found and stored like an in-app one.
        helper.requestPrice("com.example.unknown", unknown, "");
        helper.requestPrice(SUB, sub, "");
        idle();
        assertEquals("", unknown.getText().toString());
        assertEquals("£24.99", sub.getText().toString());
        assertEquals("£24.99", PriceStore.getPrice(app, SUB));
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").get(0).msg.contains("com.example.unknown"));
    }

    /**
     * Reads the counter before buying, so the wait holds however many grants came before.
     */
    void buy(Issue issue) throws Exception {
        int before = completions;
        BillingService.setNextPurchasePaid();
        manager.purchaseIssue(activity, issue, issue.AndroidInAppPurchaseString);
        TestServer.waitFor(() -> completions == before + 1);
    }

    /**
     * Saves a login with only a GUID, which makes that user the one purchases are granted to.
     */
    void login(String guid) {
        GetLogin login = new GetLogin();
        login.value = new UserDetails();
        login.value.UserGuid = guid;
        AccountData.save(app, login);
    }

    static Issue issue(int id, String sku) {
        Issue issue = new Issue();
        issue.Id = id;
        issue.AndroidInAppPurchaseString = sku;
        return issue;
    }

    static SubsInfoAppData sub(String sku) {
        SubsInfoAppData sub = new SubsInfoAppData();
        sub.InAppPurchaseString = sku;
        // Marked auto-renewable so the sub-purchase calls take that path.
        sub.IsAutorenewable = true;
        return sub;
    }

    /**
     * Asks the server for the title's issues as this user sees them and returns the IsOwned flag
     * of the matching Id. It throws if the Id is not listed, so a wrong id fails the test instead
     * of reading as not owned.
     */
    boolean owned(int issueId, String guid) throws Exception {
        URL url = new URL(RequestManager.getServerUrl(app) + "api/issues?titleGuid=wedding-weekly&userGuid=" + guid);
        for (JsonElement issue : JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject().getAsJsonArray("value")) {
            if (issue.getAsJsonObject().get("Id").getAsInt() == issueId) {
                return issue.getAsJsonObject().get("IsOwned").getAsBoolean();
            }
        }
        throw new AssertionError("no issue " + issueId);
    }

    /**
     * Runs every task already due on the main looper, which is where billing callbacks are
     * delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

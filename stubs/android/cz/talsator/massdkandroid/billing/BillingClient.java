/*
 * Stand-in for Google Play in-app billing, which cannot run here. It keeps one store for the whole
 * process and answers as the store answers an unpaid user: setup succeeds, no product is listed and
 * none is owned, and a purchase flow ends with "user cancelled" (-1005). Only a test's own call to
 * listProduct or allowPayment changes that. No signature is made or checked.
 */
package cz.talsator.massdkandroid.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    private static final String TAG = "BillingClient";
    private static final Map<String, String> prices = new HashMap<>();
    /** Products a test lets be paid, each with the payload its purchases carry (null: the caller's). */
    private static final Map<String, String> payable = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();

    private boolean debugLogging;
    private boolean setupDone;

    public BillingClient(Context context, String publicKey) {
    }

    /** Test call: the store lists the product at this price. */
    public static void listProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /**
     * Test call: purchases of the product are paid. They carry the given developer payload, or the
     * caller's own when it is null.
     */
    public static void allowPayment(String sku, String payload) {
        payable.put(sku, payload);
    }

    /** Test call: back to an empty store. */
    public static void reset() {
        prices.clear();
        payable.clear();
        owned.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupListener listener) {
        if (setupDone) {
            throw new IllegalStateException("Billing client is already set up.");
        }
        setupDone = true;
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public void queryPurchases(boolean querySkuDetails, List<String> skus, QueryListener listener) {
        PurchaseMap purchaseMap = new PurchaseMap();
        for (String sku : skus) {
            if (querySkuDetails && prices.containsKey(sku)) {
                purchaseMap.skuDetails.put(sku, new SkuDetails(prices.get(sku)));
            }
            if (owned.containsKey(sku)) {
                purchaseMap.purchases.put(sku, owned.get(sku));
            }
        }
        listener.onQueryFinished(new BillingResult(0, "Inventory refresh successful."), purchaseMap);
    }

    /** The flow needs no screen here: its result reaches the listener at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        if (owned.containsKey(sku)) {
            listener.onPurchaseFinished(new BillingResult(7, "Item already owned."), null);
        } else if (!payable.containsKey(sku)) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User cancelled."), null);
        } else {
            String returnedPayload = payable.get(sku) != null ? payable.get(sku) : payload;
            Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), returnedPayload);
            owned.put(sku, purchase);
            if (debugLogging) {
                Log.d(TAG, "Purchased " + purchase.getOriginalJson());
            }
            listener.onPurchaseFinished(new BillingResult(0, "Success."), purchase);
        }
    }

    /** No flow waits for an activity result, so none is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new BillingResult(8, "Item not owned."));
        }
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryListener {
        void onQueryFinished(BillingResult result, PurchaseMap purchaseMap);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }
}

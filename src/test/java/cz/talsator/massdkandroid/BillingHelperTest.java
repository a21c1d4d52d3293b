/*
 * Robolectric tests of BillingHelper against the BillingClient in the billing package. That
 * client's static store is set up by allowPayment and cleared by reset before each test. Each
 * helper callback appends its result and purchase to the two lists, so index i in both lists holds
 * the i-th callback.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cz.talsator.massdkandroid.billing.BillingClient;
import cz.talsator.massdkandroid.billing.BillingResult;
import cz.talsator.massdkandroid.billing.Purchase;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final List<BillingResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Before
    public void emptyStore() {
        BillingClient.reset();
    }

    @Test
    public void changedPayloadIsRefusedAndAnOwnedProductIsLookedUp() {
        // The store sells promo with a payload the helper does not accept, so the first purchase
        // is refused with -1007 and delivers no purchase.
        BillingClient.allowPayment("promo", "another payload");
        new BillingHelper(activity, "", "promo").purchase(activity, this::onPurchase);
        assertEquals(-1007, results.get(0).getResponseCode());
        assertNull(purchases.get(0));

        // A new helper now gets code 0 and the purchase carrying the store's payload, because, as
        // the test name says, an owned product is looked up.
        new BillingHelper(activity, "", "promo").purchase(activity, this::onPurchase);
        assertEquals(0, results.get(1).getResponseCode());
        assertEquals("another payload", purchases.get(1).getDeveloperPayload());
    }

    @Test
    public void consumeUsesUpTheOwnedPurchaseOnce() {
        BillingClient.allowPayment("promo", null);
        BillingHelper helper = new BillingHelper(activity, "", "promo");
        helper.purchase(activity, this::onPurchase);
        Purchase bought = purchases.get(0);

        // The consume callback passes the purchase first, so the lambda swaps the arguments for
        // onPurchase. The first consume returns the bought purchase with code 0, and the second
        // returns null because nothing is owned any more.
        helper.consumePurchase((purchase, result) -> onPurchase(result, purchase));
        assertEquals(bought, purchases.get(1));
        assertEquals(0, results.get(1).getResponseCode());
        helper.consumePurchase((purchase, result) -> onPurchase(result, purchase));
        assertNull(purchases.get(2));
    }

    private void onPurchase(BillingResult result, Purchase purchase) {
        results.add(result);
        purchases.add(purchase);
    }
}

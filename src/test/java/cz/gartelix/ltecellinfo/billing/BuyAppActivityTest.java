/*
 * Tests BuyAppActivity against BillingClient, which is emptied before each test, and against the
 * ApiServer from TestSupport. It covers a product the store does not list, a payment that is not
 * allowed, a paid purchase without an account, and a paid purchase by a logged-in user that ends
 * at the server's registration page. paidPurchase lists the SKU, allows its payment and clicks
 * buy.
 */
package cz.gartelix.ltecellinfo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.TestSupport;
import cz.talsator.massdkandroid.AccountActivity;
import cz.talsator.massdkandroid.MassUtils;
import cz.talsator.massdkandroid.billing.BillingClient;

@RunWith(RobolectricTestRunner.class)
public class BuyAppActivityTest extends TestSupport {

    private static final String SKU = "ad_free_lte_cell_info";

    @Before
    public void emptyStore() {
        // Without this reset, listed products and allowed payments would carry over from one test
        // to the next through BillingClient's static calls.
        BillingClient.reset();
    }

    @Test
    public void unknownProductOrCancelledPurchaseEndsWithTheFailureToast() {
        BuyAppActivity unknown = Robolectric.buildActivity(BuyAppActivity.class).setup().get();
        // When the SKU is not listed, the screen shows the failure toast at once and finishes.
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        BillingClient.listProduct(SKU, "1.99 EUR");
        BuyAppActivity listed = Robolectric.buildActivity(BuyAppActivity.class).setup().get();
        Button buy = listed.findViewById(R.id.bBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Once the product is listed, its price appears in the button text.
        assertEquals("Remove ads for 1.99 EUR", buy.getText().toString());
        assertFalse(listed.isFinishing());

        int toasts = ShadowToast.shownToastCount();
        // The SKU is listed but its payment was not allowed, so the click gives one more toast,
        // finishes the screen and leaves the ad-free flag unset.
        buy.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(listed.isFinishing());
        assertFalse(new AdFreeStore(listed).isPurchased());
    }

    @Test
    public void paidPurchaseRemovesAdsAndAsksForAnAccount() {
        BuyAppActivity activity = paidPurchase();
        assertTrue(new AdFreeStore(activity).isPurchased());
        // A paid purchase also saves the purchase JSON under sp_purchase_json. With no account, it
        // then asks for one with request code 929's neighbour, 919.
        assertFalse(MassUtils.loadString(activity, activity.getString(R.string.sp_purchase_json)).isEmpty());
        ShadowActivity.IntentForResult account = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(919, account.requestCode);
        assertEquals(AccountActivity.class.getName(), account.intent.getComponent().getClassName());
    }

    @Test
    public void paidPurchaseOfALoggedInUserIsSavedAndOpensTheRegistrationPage() throws Exception {
        // Logging in first saves a token, so after payment the screen waits on the server and then
        // opens its enroll page with request code 929.
        TestSupport.logIn(Robolectric.buildActivity(Activity.class).get());
        BuyAppActivity activity = paidPurchase();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(929, registration.requestCode);
        assertEquals(server.baseUrl() + "static/enroll.html", registration.intent.getDataString());

        // RESULT_OK from the registration page ends with the thank-you toast and closes the
        // screen.
        shadowOf(activity).receiveResult(registration.intent, Activity.RESULT_OK, null);
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static BuyAppActivity paidPurchase() {
        BillingClient.listProduct(SKU, "1.99 EUR");
        BillingClient.allowPayment(SKU, null);
        BuyAppActivity activity = Robolectric.buildActivity(BuyAppActivity.class).setup().get();
        activity.findViewById(R.id.bBuy).performClick();
        return activity;
    }
}

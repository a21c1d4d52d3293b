/*
 * Robolectric test of RestClient, built by HamburgerMenu.createRestApi, against the server;
 * TestSupport.call runs one request and yields its CallResult. It checks the code and message for
 * a new and a repeated registration. It also checks that promotions list no registration URL until
 * the logged-in user has saved a purchase, and that saving the same purchase twice gives 16.
 * Finally it checks that an unreachable server yields code 300 with the rest_fail text.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.gartelix.ltecellinfo.TestSupport;
import cz.talsator.massdkandroid.Rest.CallResult;
import cz.talsator.massdkandroid.Rest.Promotion;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest extends TestSupport {


    @Test
    public void callsGiveOkTheServersResultOrRestFailAndPromotionsCarryTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RestClient restClient = HamburgerMenu.createRestApi(context);
        // Code 0 with the message OK means success. The same login a second time is refused with
        // the server's 409 and its message.
        CallResult registered = TestSupport.call(callback -> restClient.register("rest@example.com", "rest@example.com", "secret1", null, callback));
        assertEquals(0, registered.getCode());
        assertEquals("OK", registered.getMessage());
        CallResult taken = TestSupport.call(callback -> restClient.register("rest@example.com", "rest@example.com", "secret1", null, callback));
        assertEquals(409, taken.getCode());
        assertEquals("Login rest@example.com is already taken.", taken.getMessage());

        List<Promotion> promotions = new ArrayList<>();
        assertEquals(0, TestSupport.call(callback -> restClient.getPromotions(promotions, callback)).getCode());
        assertTrue(promotions.get(0).getRegistrationUrls().isEmpty());

        assertEquals(0, TestSupport.call(callback -> restClient.login("rest@example.com", "secret1", true, callback)).getCode());
        // saveInAppPurchase takes no purchase argument, so what it sends is the purchase JSON
        // stored under sp_purchase_json here.
        MassUtils.saveString(context, context.getString(R.string.sp_purchase_json), "{\"purchaseToken\":\"t1\"}");
        assertEquals(0, TestSupport.call(restClient::saveInAppPurchase).getCode());
        // Saving the same token a second time returns 16 instead of 0.
        assertEquals(16, TestSupport.call(restClient::saveInAppPurchase).getCode());
        promotions.clear();
        TestSupport.call(callback -> restClient.getPromotions(promotions, callback));
        assertEquals(Collections.singletonList(server.baseUrl() + "static/enroll.html"), promotions.get(0).getRegistrationUrls());

        // The base URL is restored right after the client is built, yet the call still fails, so a
        // client keeps the URL it was created with.
        HamburgerMenu.baseUrl = "http://127.0.0.1:9/";
        RestClient offline = HamburgerMenu.createRestApi(context);
        HamburgerMenu.baseUrl = server.baseUrl();
        CallResult unreachable = TestSupport.call(callback -> offline.login("rest@example.com", "secret1", true, callback));
        assertEquals(300, unreachable.getCode());
        assertEquals(context.getString(R.string.rest_fail), unreachable.getMessage());
    }
}

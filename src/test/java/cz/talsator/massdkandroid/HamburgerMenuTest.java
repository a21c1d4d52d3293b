/*
 * Robolectric tests of HamburgerMenu inside MainActivity, with the static BillingClient store
 * reset before each test. They check the built-in rows and the vendor's app rows, which are
 * fetched and then reused from cache when the base URL is unreachable. They check what a click on
 * an app does with and without that app installed, and how the rows follow login state, colours
 * and custom items. They also follow the promotion from banner through purchase and login to the
 * registration page. texts reads the first text of each row for the list comparisons and is shared
 * with the other test classes.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.gartelix.ltecellinfo.MainActivity;
import cz.gartelix.ltecellinfo.TestSupport;
import cz.talsator.massdkandroid.billing.BillingClient;

/** The drawer as the app's main screen holds it: built-in items, the vendor's apps, the promotion. */
@RunWith(RobolectricTestRunner.class)
public class HamburgerMenuTest extends TestSupport {

    /**
     * The rows of the other-apps list, in order, with family headers and apps mixed. Index 0 is a
     * header with a title and a divider, and index 1, Signal Meter, is a plain text app row.
     */
    private static final List<String> FAMILIES = Arrays.asList("Other apps by Acme Studio", "Signal Meter",
            "Data Usage", "Apps from our partners", "Trip Planner");

    @Before
    public void emptyStore() {
        BillingClient.reset();
    }

    @Test
    public void drawerShowsItsItemsAndTheVendorsAppsCachedForOfflineStarts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Register", "Log in", "About", "Share", "Rate"),
                texts(activity.findViewById(R.id.hamburger_menu_linearLayout)));
        ViewGroup apps = activity.findViewById(R.id.hamburger_menu_other_apps);
        // The app rows arrive asynchronously, so the test polls until all five exist.
        TestSupport.waitFor(() -> apps.getChildCount() == FAMILIES.size());
        assertEquals(FAMILIES, texts(apps));

        // With the base URL on an unreachable port, the same five rows must come from the cache
        // the first screen wrote. The URL is static and shared, hence the finally.
        HamburgerMenu.baseUrl = "http://127.0.0.1:9/";
        try {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(FAMILIES, texts(offline.findViewById(R.id.hamburger_menu_other_apps)));
        } finally {
            HamburgerMenu.baseUrl = server.baseUrl();
        }
    }

    @Test
    public void appsOpenTheirStorePageOrLaunchAndMenuFollowsLoginAndColours() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HamburgerMenu menu = activity.findViewById(R.id.hamburgerMenu);
        ViewGroup apps = activity.findViewById(R.id.hamburger_menu_other_apps);
        TestSupport.waitFor(() -> apps.getChildCount() == FAMILIES.size());

        // Without the app installed, a click opens its Play Store page by package id.
        apps.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.signalmeter",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Registering a launcher activity for that package makes the same click start the app
        // instead.
        ComponentName installed = new ComponentName("com.example.signalmeter", "com.example.signalmeter.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        apps.getChildAt(1).performClick();
        assertEquals(installed, shadowOf(activity).getNextStartedActivity().getComponent());
        // The static tracker field is cleared by reflection to check that the click still launches
        // the app without a tracker.
        Field tracker = HamburgerMenu.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        // As in an app that initialized the SDK without a tracker id.
        tracker.set(null, null);
        apps.getChildAt(1).performClick();
        assertEquals(installed, shadowOf(activity).getNextStartedActivity().getComponent());

        // Login state 2 removes Register and Log in, leaving three rows.
        menu.onLoginStateChanged(2);
        ViewGroup items = activity.findViewById(R.id.hamburger_menu_linearLayout);
        assertEquals(Arrays.asList("About", "Share", "Rate"), texts(items));

        // The text colour reaches menu rows, app rows and family titles. The icon colour's alpha
        // byte 0x80 becomes an icon alpha of 128/255, about 0.502, and the divider colour paints
        // the header's divider.
        menu.setTextColor(Color.RED);
        menu.setIconColor(0x80FF0000);
        menu.setDividerColor(Color.BLUE);
        assertEquals(Color.RED, ((TextView) items.getChildAt(0).findViewById(R.id.menu_item_text)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) apps.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) apps.getChildAt(0).findViewById(R.id.familyTitle)).getCurrentTextColor());
        assertEquals(128 / 255f, items.getChildAt(0).findViewById(R.id.menu_item_icon).getAlpha(), 0.001);
        assertEquals(Color.BLUE, ((ColorDrawable) apps.getChildAt(0).findViewById(R.id.divider).getBackground()).getColor());
    }

    @Test
    public void customItemsStayAboveTheLastThreeRowsAndTheHamburgerImageFillsTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HamburgerMenu menu = activity.findViewById(R.id.hamburgerMenu);
        // Help, asked for at 2, lands at index 2 of the five rows. News, asked for at 4 on six
        // rows, ends up first. Both stay above About, Share and Rate.
        menu.addMenuItem(new DrawerItem("Help", null), view -> { }, 2);
        menu.addMenuItem(new DrawerItem("News", null), view -> { }, 4);
        assertEquals(Arrays.asList("News", "Register", "Log in", "Help", "About", "Share", "Rate"),
                texts(activity.findViewById(R.id.hamburger_menu_linearLayout)));

        ColorDrawable image = new ColorDrawable(Color.GREEN);
        // Setting an image makes the banner visible with that exact drawable.
        menu.setHamburgerImage(image);
        ImageView banner = activity.findViewById(R.id.hamburger_menu_advertisement_image);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(image, banner.getDrawable());
    }

    @Test
    public void promotionLeadsThroughPurchaseAndAccountToRegistration() throws Exception {
        // The store lets sdk_promotion be bought, so the Buy path below succeeds.
        BillingClient.allowPayment("sdk_promotion", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView banner = activity.findViewById(R.id.hamburger_menu_advertisement_image);
        // The banner becomes usable only once the promotion image has loaded, so the test polls
        // for visibility and a drawable.
        TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null);

        banner.performClick();
        AlertDialog bigBanner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy", bigBanner.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Buy stores the purchase JSON and then starts the account screen for result with code
        // 10001; idling lets the posted steps run.
        bigBanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MassUtils.loadString(activity, activity.getString(R.string.sp_purchase_json)).isEmpty());
        ShadowActivity.IntentForResult account = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, account.requestCode);

        // After logging in, result 2 for that request makes the menu open the registration page
        // for result with code 10004 and empty the stored purchase JSON.
        TestSupport.logIn(activity);
        shadowOf(activity).receiveResult(account.intent, 2, null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10004, registration.requestCode);
        assertEquals(server.baseUrl() + "static/enroll.html", registration.intent.getDataString());
        assertEquals("", MassUtils.loadString(activity, activity.getString(R.string.sp_purchase_json)));

        // With the purchase handled, the banner offers Enroll, and the negative button closes that
        // dialog.
        banner.performClick();
        AlertDialog enroll = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enroll", enroll.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        enroll.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(enroll.isShowing());
    }

    /** The first text of each row. */
    static List<String> texts(ViewGroup rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(firstText(rows.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Searches depth first in child order and returns the first TextView's text. A subtree without
     * one gives null, so the loop moves on to the next child.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests of the About screen, started with the intent that the main screen's drawer
 * sends when its About row is clicked. One test checks the app name and logo. It checks the
 * vendor's app families, first fetched and then shown again from cache when the base URL is
 * unreachable. It also checks a screen built without an action bar, and the toast from five taps.
 * The other test advances the main looper's clock to show that the promotion popup appears at five
 * seconds and records this in the sp_popup preference. A later About then does not show the popup
 * again.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import cz.gartelix.ltecellinfo.MainActivity;
import cz.gartelix.ltecellinfo.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends TestSupport {


    @Test
    public void aboutShowsTheAppItsFamilyAndTheVendorsFamiliesCached() {
        Intent aboutIntent = aboutFromMenu();
        About about = Robolectric.buildActivity(About.class, aboutIntent).setup().get();
        assertEquals("Phone Bands", ((TextView) about.findViewById(R.id.about_calling_app_text)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_master_touch).getVisibility());
        assertNotNull(((ImageView) about.findViewById(R.id.family_logo)).getDrawable());
        ViewGroup families = about.findViewById(R.id.about_app_families);
        // The family rows arrive asynchronously, so the test polls until both exist before reading
        // their texts.
        TestSupport.waitFor(() -> families.getChildCount() == 2);
        assertEquals(Arrays.asList("Apps by Example Labs", "Apps by Partner Studio"), HamburgerMenuTest.texts(families));

        // The same intent is reused with the base URL on a loopback port where nothing answers.
        // The two families must still appear, so they come from what the first About cached.
        aboutIntent.putExtra("ABOUT_INTENT_BASE_URL", "http://127.0.0.1:9/");
        aboutIntent.putExtra("ABOUT_INTENT_FAMILY", Family.ANNIE);
        About offline = Robolectric.buildActivity(About.class, aboutIntent).setup().get();
        // With these extras the master touch row is hidden, unlike on the first screen.
        assertEquals(View.GONE, offline.findViewById(R.id.about_master_touch).getVisibility());
        assertEquals(2, ((ViewGroup) offline.findViewById(R.id.about_app_families)).getChildCount());
        // The theme has to be set before setup, because setup runs onCreate; the null action bar
        // shows that About still builds without one.
        ActivityController<About> withoutBar = Robolectric.buildActivity(About.class, aboutIntent);
        withoutBar.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        assertNull(withoutBar.setup().get().getSupportActionBar());

        // Five clicks on the first About's easter egg view produce the toast read below from
        // Robolectric's record of the latest toast.
        for (int tap = 0; tap < 5; tap++) {
            about.findViewById(R.id.easter_egg).performClick();
        }
        assertEquals("100% Verified HAMBURGER by Example Labs.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionPopupTaskRunsFiveSecondsAfterAboutShowsAndMarksItself() {
        Intent aboutIntent = aboutFromMenu();
        // The main screen's drawer caches the promotion's small banner here, so waiting for the
        // file means the promotion is known before About starts.
        File cachedBanner = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hamburger_cache/small_banner.png");
        TestSupport.waitFor(cachedBanner::exists);
        About about = startAboutOnceItsPromotionLoaded(aboutIntent, cachedBanner);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The main looper is idled by simulated time. After 4 of the 5 seconds the flag is still
        // false and no dialog has been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(MassUtils.loadBoolean(about, about.getString(R.string.sp_popup)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // One more second reaches the 5-second mark, so the task runs, sets the flag and shows the
        // Buy/Later dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MassUtils.loadBoolean(about, about.getString(R.string.sp_popup)));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Buy", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A second About idles past 6 seconds, yet the shown-dialog count stays at dialogs + 1.
        // The stored flag keeps the popup from showing again.
        startAboutOnceItsPromotionLoaded(aboutIntent, cachedBanner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** The menu that About makes for its popup caches the promotion's small banner once it has it. */
    private static About startAboutOnceItsPromotionLoaded(Intent aboutIntent, File cachedBanner) {
        // Deleting the file first makes the wait below end only when this About's own menu writes
        // it again, not the main screen's.
        cachedBanner.delete();
        About about = Robolectric.buildActivity(About.class, aboutIntent).setup().get();
        TestSupport.waitFor(cachedBanner::exists);
        return about;
    }

    /**
     * Builds a fresh main screen, clicks its About row and returns the intent that was started, so
     * About gets the drawer's extras.
     */
    private static Intent aboutFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = main.findViewById(R.id.hamburger_menu_linearLayout);
        items.getChildAt(HamburgerMenuTest.texts(items).indexOf("About")).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}

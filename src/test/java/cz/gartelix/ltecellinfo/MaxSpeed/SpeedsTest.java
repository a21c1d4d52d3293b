/*
 * Exercises the speeds screens under Robolectric. It covers CellularSpeeds opening UmtsSpeeds or
 * LteSpeeds behind the interstitial gate, the category lists with their speeds, and ads appearing
 * only while AdFreeStore is unset. entry picks the n-th child of the content inside root_view.
 * startedClass removes the next started intent and returns its class name. assertRow reads both
 * text columns of one list row.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.billing.AdFreeStore;

@RunWith(RobolectricTestRunner.class)
public class SpeedsTest {

    @Test
    public void unpaidUserSeesAnInterstitialBeforeTheSpeedsScreenOncePerMinute() {
        // Moves the clock two minutes ahead so that any earlier interstitial mark is past App's
        // 60-second gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        CellularSpeeds speeds = Robolectric.buildActivity(CellularSpeeds.class).setup().get();

        entry(speeds, 0).performClick();
        // The first click starts nothing right away. UmtsSpeeds starts only after the main looper
        // runs the pending work.
        assertNull(shadowOf(speeds).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UmtsSpeeds.class.getName(), startedClass(speeds));

        entry(speeds, 1).performClick();
        // A second interstitial is not allowed within the same minute, so the LTE entry starts its
        // screen directly.
        assertEquals(LteSpeeds.class.getName(), startedClass(speeds));
    }

    @Test
    public void umtsListsShowEveryCategoryBesideItsSpeed() {
        UmtsSpeeds umts = Robolectric.buildActivity(UmtsSpeeds.class).setup().get();
        ListView hsdpa = umts.findViewById(R.id.hsdpaList);
        ListView hsupa = umts.findViewById(R.id.hsupaList);
        // Every row is a child at once. There are 24 HSDPA and 9 HSUPA categories numbered from 1,
        // so position 23 is Category 24 and position 5 is Category 6.
        assertEquals(24, hsdpa.getChildCount());
        assertRow(hsdpa, 23, "Category 24", "42.2 Mbit/s");
        assertEquals(9, hsupa.getChildCount());
        assertRow(hsupa, 5, "Category 6", "5.76 Mbit/s");
    }

    @Test
    public void lteListShowsEveryCategoryBesideItsSpeeds() {
        LteSpeeds lte = Robolectric.buildActivity(LteSpeeds.class).setup().get();
        ListView list = lte.findViewById(R.id.lteList);
        assertEquals(12, list.getChildCount());
        // LTE rows show download and upload speeds separated by a slash. Position 3 is Category 4.
        assertRow(list, 3, "Category 4", "150.8 / 51.0 Mbit/s");
    }

    @Test
    public void bannerAndInterstitialOnlyForUnpaidUsers() {
        LteSpeeds unpaid = Robolectric.buildActivity(LteSpeeds.class).setup().get();
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.bannerAdView).getVisibility());

        // The flag is set through a new AdFreeStore on the application, which shows that the
        // preference is shared by its key and not by instance.
        new AdFreeStore(RuntimeEnvironment.getApplication()).setPurchased(true);
        CellularSpeeds paid = Robolectric.buildActivity(CellularSpeeds.class).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.bannerAdView).getVisibility());
        // Once the gap has passed, a paid user's click starts UmtsSpeeds at once, with no pending
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        entry(paid, 0).performClick();
        assertEquals(UmtsSpeeds.class.getName(), startedClass(paid));
    }

    private static View entry(CellularSpeeds speeds, int index) {
        ScrollView root = speeds.findViewById(R.id.root_view);
        return ((ViewGroup) root.getChildAt(0)).getChildAt(index);
    }

    private static String startedClass(android.app.Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    private static void assertRow(ListView list, int position, String category, String speed) {
        View row = list.getChildAt(position);
        assertEquals(category, ((TextView) row.findViewById(R.id.string_one)).getText().toString());
        assertEquals(speed, ((TextView) row.findViewById(R.id.string_two)).getText().toString());
    }
}

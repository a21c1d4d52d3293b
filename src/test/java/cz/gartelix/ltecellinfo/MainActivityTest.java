/*
 * Drives MainActivity under Robolectric against the ApiServer that TestSupport starts. On the
 * first start with no saved phone, the finder opens and picking a row saves it. A second start
 * then shows the saved bands with no dialog, and the drawer's app list loads from the server. The
 * second test filters the finder by words and checks the saved row and the speed shown.
 * collectTexts flattens a view tree's visible texts for a substring check.
 */
package cz.gartelix.ltecellinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;


import cz.gartelix.ltecellinfo.util.CellInfoPrefs;

/** The app's start (run on its own, it is the README's start command) and the phone finder. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {


    @Test
    public void firstStartOffersTheDevicesPhoneAndLaterStartsShowTheSavedOne() {
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("Nexus 5");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog finder = ShadowDialog.getLatestDialog();
        assertEquals("lg", ((EditText) finder.findViewById(R.id.filter)).getText().toString());
        ListView phones = finder.findViewById(R.id.multiple_device_list);
        // The list fills after the dialog appears, so waitFor runs the looper until the filter lg
        // yields three rows.
        TestSupport.waitFor(() -> phones.getCount() == 3);
        shadowOf(phones).performItemClick(0);

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Still only one dialog in total: the restart found the saved phone and opened no finder.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("1, 3, 5, 7, 8, 20", ((TextView) restarted.findViewById(R.id.g4_bands)).getText().toString());
        ViewGroup drawerApps = restarted.findViewById(R.id.hamburger_menu_other_apps);
        // The drawer's other apps arrive from the server later, so the test waits again before
        // reading the screen.
        TestSupport.waitFor(() -> drawerApps.getChildCount() > 0);
        StringBuilder screen = new StringBuilder();
        collectTexts(restarted.getWindow().getDecorView(), screen);
        System.out.println("Main screen:" + screen);
        assertTrue(screen.toString().contains("Signal Meter"));
    }

    @Test
    public void finderNarrowsToPhonesWithEveryWordAndSavesThePick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog finder = ShadowDialog.getLatestDialog();
        ListView phones = finder.findViewById(R.id.multiple_device_list);
        ((EditText) finder.findViewById(R.id.filter)).setText("edge galaxy");
        TestSupport.waitFor(() -> phones.getCount() == 1);
        shadowOf(phones).performItemClick(0);

        assertFalse(finder.isShowing());
        // The picked row's id is what gets saved, and its speed is on the screen as soon as the
        // finder closes.
        assertEquals("5", CellInfoPrefs.loadCellInfo(activity).getRowId());
        assertEquals("LTE Cat 9: 450 / 50 Mbit/s", ((TextView) activity.findViewById(R.id.speed)).getText().toString());
    }

    private static void collectTexts(View view, StringBuilder screen) {
        // A gone view is skipped together with its children, so hidden texts never reach the
        // collected screen.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView) {
            screen.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}

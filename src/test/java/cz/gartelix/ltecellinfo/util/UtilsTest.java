/*
 * Checks DisplayUtils' names and formatting and EmulatorDetector under Robolectric. The
 * application context supplies string lookups, and ShadowBuild sets the device's brand and maker.
 */
package cz.gartelix.ltecellinfo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void displayHelpersNameAndFormat() {
        // Network types are passed as raw numbers. A type with no name, such as 0, gives an empty
        // string.
        assertEquals("GPRS (2G)", DisplayUtils.getNetworkTypeName(1, context));
        assertEquals("HSPA+ (3G)", DisplayUtils.getNetworkTypeName(15, context));
        assertEquals("LTE (4G)", DisplayUtils.getNetworkTypeName(13, context));
        assertEquals("", DisplayUtils.getNetworkTypeName(0, context));

        assertEquals("Absent", DisplayUtils.getSimStateName(context, TelephonyManager.SIM_STATE_ABSENT));
        assertEquals("Ready", DisplayUtils.getSimStateName(context, TelephonyManager.SIM_STATE_READY));
        // A SIM state outside the known ones falls back to Error.
        assertEquals("Error", DisplayUtils.getSimStateName(context, 99));

        // A five-digit operator code gets a slash after its third digit, and an empty code stays
        // empty.
        assertEquals("230/01", DisplayUtils.formatOperatorCode("23001"));
        assertEquals("", DisplayUtils.formatOperatorCode(""));
        // getLastToken keeps the text after the last comma, leading space included, or the whole
        // string when there is no comma.
        assertEquals(" 20", DisplayUtils.getLastToken("1, 3, 20"));
        assertEquals("20", DisplayUtils.getLastToken("20"));

        // The boolean makes numbering start at 0 instead of 1, with the count unchanged.
        assertEquals(Arrays.asList("Category 1", "Category 2"), DisplayUtils.createCategoryList(context, false, 2));
        assertEquals(Arrays.asList("Category 0", "Category 1"), DisplayUtils.createCategoryList(context, true, 2));
    }

    @Test
    public void emulatorIsToldByBrandOrMaker() {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("Samsung");
        assertFalse(EmulatorDetector.isEmulator());
        // A Generic brand alone counts as an emulator, and so does either tested maker even when
        // the brand is samsung.
        ShadowBuild.setBrand("Generic");
        assertTrue(EmulatorDetector.isEmulator());
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("unknown");
        assertTrue(EmulatorDetector.isEmulator());
        ShadowBuild.setManufacturer("Genymotion");
        assertTrue(EmulatorDetector.isEmulator());
    }
}

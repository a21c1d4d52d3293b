/*
 * Holds state shared across the whole process: the CellBandLookup that screens and tests use, the
 * SDK setup that runs once at start, and a clock that limits how often interstitials appear.
 * canDisplayInterstitial and markInterstitialDisplayed read and write the same static timestamp,
 * so a caller checks before showing an ad and marks the time right after.
 */
package cz.gartelix.ltecellinfo;

import android.app.Application;
import android.os.SystemClock;

import cz.gartelix.ltecellinfo.phonedb.CellBandLookup;
import cz.talsator.massdkandroid.Family;
import cz.talsator.massdkandroid.HamburgerMenu;

public class App extends Application {

    /** Shortest time between two interstitials. */
    private static final long MIN_INTERSTITIAL_GAP_MS = 60 * 1000;

    public static CellBandLookup cellBandLookup;

    /** When the last interstitial was shown (elapsed realtime), 0 when none was. */
    private static long interstitialDisplayedAt = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        cellBandLookup = new CellBandLookup(this);
        // Must run before any HamburgerMenu is inflated.
        HamburgerMenu.initialize(LicenseKeys.appHash, Family.MASTER, getString(R.string.tracker_id),
                LicenseKeys.licenseKey, getString(R.string.sdk_promotion_sku), true, true, true, this);
    }

    public static boolean canDisplayInterstitial() {
        // Zero means no interstitial was shown yet. Otherwise, with the 60 000 ms gap, a mark made
        // at 5 000 allows the next one from 65 000 on.
        return interstitialDisplayedAt == 0
                || SystemClock.elapsedRealtime() - interstitialDisplayedAt >= MIN_INTERSTITIAL_GAP_MS;
    }

    public static void markInterstitialDisplayed() {
        interstitialDisplayedAt = SystemClock.elapsedRealtime();
    }
}

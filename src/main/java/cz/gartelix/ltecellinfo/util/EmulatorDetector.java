/*
 * Reports an emulator when the build brand is "generic" in any letter case, or when the
 * manufacturer is exactly "unknown" or "Genymotion"; anything else counts as a real device.
 */
package cz.gartelix.ltecellinfo.util;

import android.os.Build;

/******************************************************************************************************
 * Utility class for are we on emulator.
 ******************************************************************************************************/
public class EmulatorDetector {

    /**
     * Are we on emulator?
     * @return true if we are on emulator.
     */
    public static boolean isEmulator() {
        if ("generic".equals(Build.BRAND.toLowerCase())) {
            return true;
        }
        // The manufacturer checks are case-sensitive, unlike the brand check.
        if (Build.MANUFACTURER.equals("unknown")) {
            return true;
        }
        if (Build.MANUFACTURER.equals("Genymotion")) {
            return true;
        }
        return false;
    }
}

/*
 * Wraps one boolean preference stored under a fixed key. A flag set through one instance is
 * therefore read by every other instance.
 */
package cz.gartelix.ltecellinfo.billing;

import android.content.Context;

import cz.gartelix.ltecellinfo.util.CellInfoPrefs;

/**
 * Whether the ad-free version was bought, kept in the app's preferences.
 */
public class AdFreeStore {

    private static final String PURCHASED_KEY = "ad_free_purchased";

    private final Context context;

    public AdFreeStore(Context context) {
        this.context = context;
    }

    public void setPurchased(boolean purchased) {
        CellInfoPrefs.setBoolean(context, PURCHASED_KEY, purchased);
    }

    public boolean isPurchased() {
        return CellInfoPrefs.getBoolean(context, PURCHASED_KEY);
    }
}

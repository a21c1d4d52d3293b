/*
 * Base of the screens that show ads. onCreate makes the purchase checker and an interstitial, and
 * keeps one interstitial loaded for users without the ad-free version. When an interstitial
 * closes, the subclass's onInterstitialClosed runs first and then the next ad is requested.
 * Subclasses call showBannerAd with their scroll root and banner.
 */
package cz.gartelix.ltecellinfo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cz.gartelix.ltecellinfo.billing.AdFreeStore;

/**
 * Screens that show ads to users who have not bought the ad-free version.
 */
public abstract class BaseAdActivity extends AppCompatActivity {

    protected AdFreeStore purchaseChecker;
    protected InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseChecker = new AdFreeStore(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onInterstitialClosed();
                // The purchase check inside loadInterstitial runs again here, so a purchase made
                // in the meantime stops any further loads.
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    private void loadInterstitial() {
        if (!purchaseChecker.isPurchased()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows and loads the banner, hidden by the layouts until now, and keeps the end of the
     * scrolled content above it.
     */
    protected void showBannerAd(final ScrollView root, final AdView banner) {
        banner.setVisibility(View.VISIBLE);
        banner.loadAd(new AdRequest.Builder().build());
        // Posted so the height is read after layout. Before layout the banner's height is still 0,
        // and the padding would not clear the banner.
        banner.post(new Runnable() {
            @Override
            public void run() {
                root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), banner.getHeight());
            }
        });
    }

    /** Called when an interstitial that this screen showed is closed. */
    public abstract void onInterstitialClosed();
}

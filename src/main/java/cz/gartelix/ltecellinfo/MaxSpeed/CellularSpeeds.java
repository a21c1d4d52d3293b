/*
 * Lists the cellular speed tables and opens the UMTS or LTE speed screen on request. For users who
 * have not purchased, a request may first show an interstitial ad. In that case the chosen screen
 * is stored in pendingTarget before the ad shows, and onInterstitialClosed opens it afterwards.
 * The menu offers up-navigation and a screenshot passed to ShareScreenshot as JPEG bytes.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import cz.gartelix.ltecellinfo.App;
import cz.gartelix.ltecellinfo.BaseAdActivity;
import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.Share.ShareScreenshot;
import cz.gartelix.ltecellinfo.util.DisplayUtils;

import java.io.ByteArrayOutputStream;

public class CellularSpeeds extends BaseAdActivity
{
    @BindView(R.id.root_view)
    ScrollView svRoot;

    @BindView(R.id.bannerAdView)
    AdView avBanner;

    /**
     * Screen to open after the ad closes. It stays -1 until a request sets it, and any value other
     * than 1 or 2 opens nothing.
     */
    private int pendingTarget = -1;        // 1 = umts, 2 = lte

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_speeds);
        // Must follow setContentView, since svRoot and avBanner are found in the layout it
        // inflates and showBannerAd below needs them set.
        ButterKnife.bind(this);
        setTitle(getString(R.string.cellular_speeds));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!purchaseChecker.isPurchased()) showBannerAd(svRoot, avBanner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.screenshot_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch(id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.screenshot:
                takeScreenshot();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onInterstitialClosed()
    {
        // For example, after lteSpeedsOrAd has shown an ad, pendingTarget is 2 and LteSpeeds
        // opens.
        switch(pendingTarget)
        {
            case 1:
                openUmtsSpeeds();
                break;
            case 2:
                openLteSpeeds();
                break;
        }
    }

    public void umtsSpeedsOrAd(View view)
    {
        // An ad shows only if the user has not purchased, an ad is already loaded and App allows
        // it; otherwise the screen opens directly. The View argument is not read.
        if (!purchaseChecker.isPurchased() && interstitialAd.isLoaded() && App.canDisplayInterstitial())
        {
            // The display and the target are recorded before show(), so the close callback knows
            // which screen to open.
            App.markInterstitialDisplayed();
            pendingTarget = 1;
            interstitialAd.show();
        } else this.openUmtsSpeeds();
    }

    public void openUmtsSpeeds()
    {
        Intent i = new Intent(this, UmtsSpeeds.class);
        startActivity(i);
    }

    public void lteSpeedsOrAd(View view)
    {
        if (!purchaseChecker.isPurchased() && interstitialAd.isLoaded() && App.canDisplayInterstitial())
        {
            App.markInterstitialDisplayed();
            pendingTarget = 2;
            interstitialAd.show();
        } else this.openLteSpeeds();
    }

    public void openLteSpeeds()
    {
        Intent i = new Intent(this, LteSpeeds.class);
        startActivity(i);
    }

    private void takeScreenshot()
    {
        Bitmap image = DisplayUtils.captureScrollView(this, R.id.root_view);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 60 on a 0–100 scale keeps the bytes carried in the Intent small;
        // ShareScreenshot gets them under the SCREENSHOT_BITMAP extra.
        image.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        byte[] b = bytes.toByteArray();
        Intent intent = new Intent(this, ShareScreenshot.class);
        intent.putExtra("SCREENSHOT_BITMAP", b);
        startActivity(intent);
    }
}

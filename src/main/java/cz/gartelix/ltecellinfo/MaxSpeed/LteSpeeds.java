/*
 * Shows LTE speed figures as a two-column list, pairing labels built by DisplayUtils with values
 * from the lte_speeds_arr string array. The list is filled in onCreate only after the views are
 * bound. A banner ad is added only for users who have not purchased. The menu gives up-navigation
 * and a JPEG screenshot of the scroll view sent to ShareScreenshot.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import cz.gartelix.ltecellinfo.BaseAdActivity;
import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.Share.ShareScreenshot;
import cz.gartelix.ltecellinfo.util.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class LteSpeeds extends BaseAdActivity
{
    @BindView(R.id.root_view)
    ScrollView svRoot;

    @BindView(R.id.lteList)
    ListView lvLte;

    @BindView(R.id.bannerAdView)
    AdView avBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lte_speeds);
        // Must follow setContentView so that lvLte is set before populateLteList uses it.
        ButterKnife.bind(this);
        setTitle(getString(R.string.lte) + " " + getString(R.string.Speeds));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        populateLteList();
        if (!purchaseChecker.isPurchased()) showBannerAd(svRoot, avBanner);
    }

    private void populateLteList()
    {
        List<String> lte = Arrays.asList(getResources().getStringArray(R.array.lte_speeds_arr));
        // Labels are requested for lte.size() rows. The adapter counts rows from this list and
        // reads lte at the same positions, so lte must be at least as long as it.
        List<String> values = DisplayUtils.createCategoryList(this, false, lte.size());
        TwoStringAdapter adapterLte = new TwoStringAdapter(this, values, lte);
        lvLte.setAdapter(adapterLte);
        // The list is handed to fitListViewHeight only once its adapter is attached.
        DisplayUtils.fitListViewHeight(lvLte);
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

    private void takeScreenshot()
    {
        Bitmap image = DisplayUtils.captureScrollView(this, R.id.root_view);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 60 on a 0–100 scale; the bytes travel in the Intent under the SCREENSHOT_BITMAP
        // extra.
        image.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        byte[] b = bytes.toByteArray();
        Intent intent = new Intent(this, ShareScreenshot.class);
        intent.putExtra("SCREENSHOT_BITMAP", b);
        startActivity(intent);
    }

    @Override
    public void onInterstitialClosed()
    {

    }
}

/*
 * Shows UMTS speed figures in two two-column lists, one built from hsdpa_speeds_arr and one from
 * hsupa_speeds_arr, each paired with labels from DisplayUtils. Both lists are filled in onCreate
 * after the views are bound. The banner ad appears only for users who have not purchased. The menu
 * gives up-navigation and a JPEG screenshot of the scroll view sent to ShareScreenshot.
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

public class UmtsSpeeds extends BaseAdActivity
{
    @BindView(R.id.root_view)
    ScrollView svRoot;

    @BindView(R.id.hsdpaList)
    ListView lvHsdpa;

    @BindView(R.id.hsupaList)
    ListView lvHsupa;

    @BindView(R.id.bannerAdView) AdView avBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umts_speeds);
        // Must follow setContentView so that both ListViews are set before the populate calls.
        ButterKnife.bind(this);
        setTitle(getString(R.string.umts) + " " + getString(R.string.Speeds));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        populateHsdpaList();
        populateHsupaList();
        if (!purchaseChecker.isPurchased()) this.showBannerAd(svRoot, avBanner);
    }

    private void populateHsdpaList()
    {
        List<String> hsdpa = Arrays.asList(getResources().getStringArray(R.array.hsdpa_speeds_arr));
        // Labels are requested for hsdpa.size() rows. The adapter counts rows from them and reads
        // hsdpa at each position, so the two lists must line up.
        List<String> values = DisplayUtils.createCategoryList(this, false, hsdpa.size());
        TwoStringAdapter adapterHsdpa = new TwoStringAdapter(this, values, hsdpa);
        lvHsdpa.setAdapter(adapterHsdpa);
        DisplayUtils.fitListViewHeight(lvHsdpa);
    }

    private void populateHsupaList()
    {
        List<String> hsupa = Arrays.asList(getResources().getStringArray(R.array.hsupa_speeds_arr));
        // Same pairing as the HSDPA list, sized by hsupa.size().
        List<String> values = DisplayUtils.createCategoryList(this, false, hsupa.size());
        TwoStringAdapter adapterHsupa = new TwoStringAdapter(this, values, hsupa);
        lvHsupa.setAdapter(adapterHsupa);
        DisplayUtils.fitListViewHeight(lvHsupa);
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
                // The up arrow enabled in onCreate behaves like the back key.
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
        // Quality 60 on a 0–100 scale shrinks the bytes carried in the Intent under
        // SCREENSHOT_BITMAP.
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

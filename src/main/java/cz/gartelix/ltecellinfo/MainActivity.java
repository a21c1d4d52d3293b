/*
 * Main screen that shows a saved phone's bands, its GPRS and EDGE support and its speed, with the
 * SDK's HamburgerMenu as the drawer. On create it loads the saved CellInfo. When none is saved, it
 * opens the phone finder prefilled with the closest match for the device's maker and model. The
 * finder calls saveAndShowCellInfo, which saves before showing so that the next start skips the
 * finder. The button handlers open the finder with an empty filter, the speeds screen or the
 * purchase screen. onActivityResult passes results on to the menu.
 */
package cz.gartelix.ltecellinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cz.gartelix.ltecellinfo.MaxSpeed.CellularSpeeds;
import cz.gartelix.ltecellinfo.billing.BuyAppActivity;
import cz.gartelix.ltecellinfo.finder.ResultDialog;
import cz.gartelix.ltecellinfo.phonedb.CellInfo;
import cz.gartelix.ltecellinfo.util.CellInfoPrefs;
import cz.talsator.massdkandroid.HamburgerMenu;

/**
 * Main screen: the bands and speeds of the saved phone, with the SDK's menu as its drawer.
 */
public class MainActivity extends AppCompatActivity {

    private HamburgerMenu hamburgerMenu;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hamburgerMenu = (HamburgerMenu) findViewById(R.id.hamburgerMenu);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle's icon sits in the home-as-up slot enabled just above. syncState makes that
        // icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        CellInfo cellInfo = CellInfoPrefs.loadCellInfo(this);
        if (cellInfo != null) {
            showCellInfo(cellInfo);
        } else {
            // findPhone trims the build string to a known phone name, so LGE Nexus 5 becomes lg.
            // It returns an empty string when nothing matches, and the finder then lists every
            // phone.
            ResultDialog.show(this, App.cellBandLookup.findPhone(Build.MANUFACTURER + " " + Build.MODEL));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button and opens or closes the drawer. Any item it does not
        // handle goes on to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Called by the phone finder with the picked phone. */
    public void saveAndShowCellInfo(CellInfo cellInfo) {
        CellInfoPrefs.saveCellInfo(cellInfo, this);
        showCellInfo(cellInfo);
    }

    private void showCellInfo(CellInfo cellInfo) {
        ((TextView) findViewById(R.id.g2_bands)).setText(cellInfo.getGeneration2g());
        ((TextView) findViewById(R.id.g3_bands)).setText(cellInfo.getGeneration3g());
        ((TextView) findViewById(R.id.g4_bands)).setText(cellInfo.getGeneration4g());
        ((TextView) findViewById(R.id.gprs)).setText(cellInfo.getGprs() ? R.string.yes : R.string.no);
        ((TextView) findViewById(R.id.edge)).setText(cellInfo.getEdge() ? R.string.yes : R.string.no);
        ((TextView) findViewById(R.id.speed)).setText(cellInfo.getSpeed());
    }

    public void selectPhone(View view) {
        ResultDialog.show(this, "");
    }

    public void showSpeeds(View view) {
        startActivity(new Intent(this, CellularSpeeds.class));
    }

    public void removeAds(View view) {
        startActivity(new Intent(this, BuyAppActivity.class));
    }

    /** Hands the SDK's results on to its menu. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10001 to 10003 go to the menu's account and login handlers. Every other code,
        // including results that have nothing to do with the menu, reaches onBillingResult.
        switch (requestCode) {
            case 10001:
                hamburgerMenu.onAccountResult(requestCode, resultCode, data);
                break;
            case 10002:
            case 10003:
                hamburgerMenu.onLoginStateChanged(resultCode);
                break;
            default:
                hamburgerMenu.onBillingResult(requestCode, resultCode, data);
                break;
        }
    }
}

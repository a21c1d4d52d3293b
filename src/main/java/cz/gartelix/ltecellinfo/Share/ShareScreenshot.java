/*
 * Shows a screenshot passed in as encoded image bytes by the launching intent and lets the user
 * share it from the action bar. onCreate decodes the bytes into the screenshot field, which
 * shareImage later stores in the device's image collection and sends with an ACTION_SEND intent.
 * If write-storage permission is missing, shareImage asks for it, and onRequestPermissionsResult
 * calls shareImage again once it is granted. The up arrow behaves like the back button.
 */
package cz.gartelix.ltecellinfo.Share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.gartelix.ltecellinfo.R;

/**
 * Activity for preview and share screenshot.
 */
public class ShareScreenshot extends AppCompatActivity {
    /**
     * Tag used when logging unexpected permission request codes.
     */
    private final static String logTag = ShareScreenshot.class.getSimpleName();


    @BindView(R.id.screenshot_preview)
    ImageView ivScreenshotPreview;
    /**
     * Stays null if the bytes cannot be decoded, and then shareImage does nothing.
     */
    private Bitmap screenshot = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screenshot);

        // Fills ivScreenshotPreview from the layout, so it must come after setContentView.
        ButterKnife.bind(this);


        setTitle(getString(R.string.Screenshot) + " " + getString(R.string.Preview));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The sender must put the encoded image under this exact key.
        byte[] b = getIntent().getByteArrayExtra("SCREENSHOT_BITMAP");
        screenshot = BitmapFactory.decodeByteArray(b, 0, b.length);
        ivScreenshotPreview.setImageBitmap(screenshot);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate is treated like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.share) {
            shareImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareImage() {
        if (screenshot == null)
            return;

        // Checked on every share, so a permission revoked since the last share leads to a new
        // request.
        int permissionResult = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // insertImage writes the bitmap to the shared image store and returns its content URI
            // as a string, which is why write permission must be held first.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                    getContentResolver(), screenshot, null, null)));
            share.setType("image/png");

            startActivity(share);
        } else {
            // This request code must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    878);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Keys the results by permission name, so the lookup below does not depend on array order.
        ArrayMap<String, Integer> permissionResults = new ArrayMap<>(permissions.length);

        for (int i = 0; i < permissions.length; i++) {
            permissionResults.put(permissions[i], grantResults[i]);
        }

        switch (requestCode) {
            // A grant retries the share. A denial leaves the screen as it is.
            case 878: {

                // A cancelled request gives empty arrays, so the permission may have no result.
                if (Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(
                        permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    shareImage();
                }

                break;
            }
            default: {
                Log.w(logTag, "Unknown permission request " + requestCode);
            }
        }
    }
}

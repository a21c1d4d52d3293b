/*
 * Follows a screenshot from LteSpeeds's menu through ShareScreenshot. The speeds screen starts
 * ShareScreenshot with JPEG bytes in SCREENSHOT_BITMAP, and ShareScreenshot shows them as a
 * preview. Sharing waits for the storage permission, then sends an ACTION_SEND whose image is
 * stored through the media provider.
 */
package cz.gartelix.ltecellinfo.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import cz.gartelix.ltecellinfo.MaxSpeed.LteSpeeds;
import cz.gartelix.ltecellinfo.R;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotTest {

    @Test
    public void screenshotIsPreviewedAndSharedAfterTheStoragePermissionIsGranted() throws Exception {
        // Registers MediaProvider under the authority media so that the shared image can be
        // written and then read back.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        LteSpeeds speeds = Robolectric.buildActivity(LteSpeeds.class).setup().get();
        shadowOf(speeds).clickMenuItem(R.id.screenshot);
        Intent screenshot = shadowOf(speeds).getNextStartedActivity();
        byte[] jpeg = screenshot.getByteArrayExtra("SCREENSHOT_BITMAP");
        assertEquals((byte) 0xD8, jpeg[1]);

        ShareScreenshot share = Robolectric.buildActivity(ShareScreenshot.class, screenshot).setup().get();
        ImageView preview = share.findViewById(R.id.screenshot_preview);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight() > 0);

        shadowOf(share).clickMenuItem(R.id.share);
        // Without the permission, the share click only requests it with code 878. The only thing
        // started is the system's permission request.
        assertEquals(878, shadowOf(share).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(share).getNextStartedActivity().getAction());

        // An empty permission result must send nothing. Only the granted result below leads to
        // ACTION_SEND.
        share.onRequestPermissionsResult(878, new String[0], new int[0]);
        assertNull(shadowOf(share).getNextStartedActivity());
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(878, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", image.getAuthority());
        // Reading the stream back proves the image bytes were actually stored, not just that a Uri
        // was made.
        try (InputStream stored = share.getContentResolver().openInputStream(image)) {
            assertNotNull(BitmapFactory.decodeStream(stored));
        }
    }
}

/*
 * Robolectric tests of MassUtils helpers and of ImageDownloadTask, using the application context.
 * The first test runs at xxhdpi so that the dp conversion has a fixed density of 3. It checks
 * hashing, hex, dp conversion, alpha, the authorized request and the image store. The second test
 * downloads an image from the server and checks that it is shown and cached.
 */
package cz.talsator.massdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cz.gartelix.ltecellinfo.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MassUtilsTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xxhdpi")
    public void helpersHashScaleTintAuthorizeAndCacheImages() {
        // The hex of the SHA-256 digest of "abc", lowercased here because toHex writes capitals.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                MassUtils.toHex(MassUtils.sha256("abc")).toLowerCase());
        // Each byte gives two upper-case, zero-padded digits: 0 gives 00 and 15 gives 0F.
        assertEquals("000F", MassUtils.toHex(new byte[]{0, 15}));
        // 16 dp at xxhdpi, density 3, is 48 px.
        assertEquals(48f, MassUtils.dpToPixels(16f, context), 0.001f);
        // The factor sets the alpha from the full 255, giving 128 (0.5 × 255 rounded), not half of
        // the old alpha 10.
        assertEquals(Color.argb(128, 255, 0, 0), MassUtils.withAlpha(Color.argb(10, 255, 0, 0), 0.5f));
        // The header is the type, a space and then the token.
        assertEquals("Bearer xyz",
                MassUtils.buildAuthorizedGetRequest("http://127.0.0.1/", "xyz", "Bearer").header("Authorization"));

        MassUtils.storeImage("stored.png", context, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        assertEquals(3, MassUtils.loadImage("stored.png", context).getWidth());
        // A name that was never stored loads as null.
        assertNull(MassUtils.loadImage("missing.png", context));
    }

    @Test
    public void downloadedImageIsShownAndCached() {
        ImageView view = new ImageView(context);
        // The view starts hidden, so the test also shows that the task makes it visible once the
        // image arrives.
        view.setVisibility(View.GONE);
        new ImageDownloadTask(view, context, "icon_signal.png").execute(server.baseUrl() + "static/icon_signal.png");
        TestSupport.waitFor(() -> view.getDrawable() != null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(48, MassUtils.loadImage("icon_signal.png", context).getWidth());
    }
}

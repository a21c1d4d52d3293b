/*
 * Links ShareScreenshot's preview field to the ImageView in a given view tree and clears it again.
 * The constructor fails if screenshot_preview is not found. unbind works once, and a second call
 * throws.
 */
package cz.gartelix.ltecellinfo.Share;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.gartelix.ltecellinfo.R;

/**
 * Class for binding view to ShareScreenshot class.
 */

public class ShareScreenshot_ViewBinding implements Unbinder {
    private ShareScreenshot target;

    public ShareScreenshot_ViewBinding(ShareScreenshot target, View source) {
        this.target = target;

        target.ivScreenshotPreview = Utils.findRequiredViewAsType(source, R.id.screenshot_preview, "field 'ivScreenshotPreview'", ImageView.class);
    }

    @Override
    public void unbind() {
        ShareScreenshot target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivScreenshotPreview = null;
    }
}

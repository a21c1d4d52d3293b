/*
 * AsyncTask that downloads one image off the main thread, then on the main thread shows it in the
 * given ImageView and saves it through MassUtils.storeImage under the name passed to the
 * constructor, the same name About loads when it shows cached data.
 */
package cz.talsator.massdkandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloadTask";

    private final ImageView imageView;
    private final Context context;
    /**
     * Used only as the storage name for storeImage, not as the download address, which comes from
     * execute().
     */
    private final String imageUrl;

    ImageDownloadTask(ImageView imageView, Context context, String imageUrl){
        this.imageView = imageView;
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return downloadBitmap(urls);
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        handleCancelled(bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected Bitmap downloadBitmap(String... urls) {
        // Only the first URL passed to execute is used.
        final String src = urls[0];
        Log.v(TAG, "Downloading image " + src);

        Bitmap bitmap = null;
        try {
            InputStream inputStream = new URL(src).openStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        Log.v(TAG, "Image downloaded");

        if (imageView != null && !isCancelled()) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);

            Log.v(TAG, "Image shown");
        }

        // A null storage name skips storing.
        if (imageUrl != null)
            MassUtils.storeImage(imageUrl, context, bitmap);
    }

    protected void handleCancelled(Bitmap bitmap) {
        Log.v(TAG, "Image downloaded but task has been canceled");
    }
}

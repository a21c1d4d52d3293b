/*
 * Static helpers shared across the app: view inflation and dp conversion, installed-app label and
 * icon lookup with bundled fallbacks, key-value storage in one private preferences file, PNG
 * caching of bitmaps in a folder under internal storage, SHA-256 hashing with hex output, OkHttp
 * request builders that share one JSON media type, and launching an app or opening its store
 * listing. The class holds no state of its own beyond the preferences file and the image cache
 * folder. storeImage and loadImage must be given the same filename to round-trip an image.
 */
package cz.talsator.massdkandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MassUtils {

    /**
     * Parsed once and reused as the body type by both POST builders.
     */
    public static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");

    public static String getDeviceLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Inflates with attachToRoot false so the root's layout params are applied without attaching,
     * then adds the view as the last child; the returned view is the inflated child, not the root.
     */
    public static View inflateView(Context context, ViewGroup root, int layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layout, root, false);
        root.addView(v);

        return v;
    }

    /**
     * Same as inflateView but inserts the child at position idx, which must lie between 0 and the
     * root's current child count.
     */
    public static View inflateViewAt(Context context, ViewGroup root, int layout, int idx) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layout, root, false);
        root.addView(v, idx);

        return v;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 8 dp on a 480 dpi screen gives 8 * 3 =
     * 24 pixels.
     */
    public static float dpToPixels(float dp, Context context){
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns the label the package manager reports, or the err_app_name string when the package
     * is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;

        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        return (String) (ai != null ? pm.getApplicationLabel(ai) : context.getString(R.string.err_app_name));
    }

    /**
     * Falls back to the bundled ic_menu_sharethisapp drawable when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName){

        Drawable icon;
        final PackageManager pm = context.getPackageManager();

        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_menu_sharethisapp, null);
        }

        return icon;
    }

    /**
     * All four preference helpers open the same file name, so values written here are read back by
     * loadString and loadBoolean under the same key.
     */
    public static void saveString(Context context, String key, String value){
        SharedPreferences sharedPrefs = context.getSharedPreferences("cz.gartelix.massdkandroid", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously, so the value is persisted by the time this method returns.
        prefsEditor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value){
        SharedPreferences sharedPrefs = context.getSharedPreferences("cz.gartelix.massdkandroid", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public static String loadString(Context context, String key){
        SharedPreferences sharedPrefs = context.getSharedPreferences("cz.gartelix.massdkandroid", Context.MODE_PRIVATE);
        // A missing key reads as the empty string.
        return sharedPrefs.getString(key, "");
    }

    public static boolean loadBoolean(Context context, String key){
        SharedPreferences sharedPrefs = context.getSharedPreferences("cz.gartelix.massdkandroid", Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sharedPrefs.getBoolean(key, false);
    }

    /**
     * Writes the bitmap as a lossless PNG (the quality of 100 has no effect for PNG) into
     * hamburger_cache under the app's files directory, creating the folder if needed and replacing
     * any file of the same name. Failures are only logged, so callers cannot tell whether the
     * write succeeded.
     */
    public static void storeImage(String filename, Context c, Bitmap image) {

        String root = c.getFilesDir().toString();
        File myDir = new File(root + "/hamburger_cache");

        myDir.mkdirs();
        File file = new File(myDir, filename);

        if (file.exists ()) file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.w("storeImage", e);
        }

    }

    /**
     * Reads a file written by storeImage; returns null if the file is missing, cannot be opened or
     * cannot be decoded.
     */
    public static Bitmap loadImage(String filename, Context c){
        Bitmap b = null;
        try {
            String root = c.getFilesDir().getPath();
            File myDir = new File(root + "/hamburger_cache");
            File file = new File (myDir, filename);
            try (FileInputStream in = new FileInputStream(file)) {
                b = BitmapFactory.decodeStream(in);
            }

        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static String getUriLastSegment(String url) {
        // For example "/img/icon.png" gives "icon.png"; a URL with no path segments gives null.
        return Uri.parse(url).getLastPathSegment();
    }

    public static int withAlpha(int color, float alpha) {
        // alpha is a fraction from 0 to 1 mapped onto 0..255, e.g. 0.5 gives round(127.5) = 128;
        // the RGB channels of color are kept and its own alpha is discarded.
        return Color.argb(Math.round(0xFF * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Hashes the string's bytes in the platform default charset, giving a 32-byte digest.
     */
    public static byte[] sha256(String msg){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();

        return md.digest(msg.getBytes());
    }

    public static String toHex(byte[] hash){
        // Reads the bytes as an unsigned number and zero-pads to two upper-case hex digits per
        // byte, so leading zero bytes survive, e.g. {0x0A, 0xFF} gives "0AFF".
        return String.format("%0" + (hash.length*2) + "X", new BigInteger(1, hash));
    }

    public static Request buildPostRequest(String url, String json){
        RequestBody body = RequestBody.create(jsonMediaType, json);

        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Request.Builder defaults to GET when no method is set.
     */
    public static Request buildGetRequest(String url){
        return new Request.Builder()
                .url(url)
                .build();
    }

    /**
     * Authorization is tokenType, a space, then the token, e.g. "Bearer abc".
     */
    public static Request buildAuthorizedGetRequest(String url, String accessToken, String tokenType){
        return new Request.Builder()
                .url(url)
                .header("Content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", tokenType + " " + accessToken)
                .build();
    }

    /**
     * Combines the JSON body of buildPostRequest with the same two headers as
     * buildAuthorizedGetRequest.
     */
    public static Request buildAuthorizedPostRequest(String url, String json, String accessToken, String tokenType){
        RequestBody body = RequestBody.create(jsonMediaType, json);

        return new Request.Builder()
                .url(url)
                .header("Content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", tokenType + " " + accessToken)
                .post(body)
                .build();
    }

    /**
     * uri is a package name; when it has no launch intent (not installed, or no launchable
     * activity), the store listing for that package is opened instead.
     */
    public static void launchApp(Context context, String uri){
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(uri);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            openStorePage(context, uri);
        }
    }

    public static void openStorePage(Context context, String uri){
        // startActivity is reached on both paths, with either the market link or the web listing
        // as the intent data.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + uri));
        // Fall back to the web store when no market app can handle the link
        if(intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + uri));
        }
        context.startActivity(intent);
    }
}

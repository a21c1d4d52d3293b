/*
 * Helpers that turn telephony constants, country codes and operator codes into display text, size
 * and capture views, and build simple string lists. Every method is static and keeps no state.
 * Text comes from the app's string resources through the given Context, and the capture methods
 * draw an existing view into a new ARGB_8888 bitmap.
 */
package cz.gartelix.ltecellinfo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import cz.gartelix.ltecellinfo.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*******************************************************************************************************************************************
 * Utilities for displaying information
 *******************************************************************************************************************************************/
public class DisplayUtils {

    // Reads the hidden "net.hostname" system property through reflection
    public static String getHostname(String defValue) {
        // Any exception, such as a missing method, blocked access or a null result failing on
        // toString, falls back to defValue.
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            return getString.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static String getCountryName(String countryCode, Context ctx) {
        // A Locale with an empty language and only the country set makes getDisplayCountry return
        // the country name in the device's default language, e.g. "US" gives "United States" on an
        // English device; an unrecognised code yields an empty name, so the code itself is
        // returned.
        Locale locale = new Locale("", countryCode);
        return (!locale.getDisplayCountry().equals(""))?locale.getDisplayCountry():countryCode;
    }

    /**
     * Splits the code after its first three characters, e.g. "12345" becomes "123/45"; an empty
     * code gives an empty string, and a non-empty code shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String formatOperatorCode(String code) {
        if (!code.isEmpty()) {
            return code.substring(0,3) + "/" + code.substring(3);
        }else{
            return "";
        }
    }

    /**
     * Maps a TelephonyManager network type to its localised name followed by the generation in
     * parentheses, e.g. NETWORK_TYPE_LTE gives the lte string plus " (" + FourthGeneration + ")";
     * any type without a case, such as NETWORK_TYPE_UNKNOWN, leaves the result empty.
     */
    public static String getNetworkTypeName(int type,Context ctx){
        String result = "";
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = ctx.getString(R.string.gprs) + " (" + ctx.getString(R.string.SecondGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = ctx.getString(R.string.edge) + " (" + ctx.getString(R.string.SecondGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = ctx.getString(R.string.umts) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = ctx.getString(R.string.cdma) + " (" + ctx.getString(R.string.SecondGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = ctx.getString(R.string.evdoone) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = ctx.getString(R.string.evdoa) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = ctx.getString(R.string.onexrtt) + " (" + ctx.getString(R.string.SecondGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = ctx.getString(R.string.hsdpa) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = ctx.getString(R.string.hsupa) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = ctx.getString(R.string.hspa) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = ctx.getString(R.string.iden) + " (" + ctx.getString(R.string.SecondGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = ctx.getString(R.string.evdob) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = ctx.getString(R.string.lte) + " (" + ctx.getString(R.string.FourthGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = ctx.getString(R.string.ehrpd) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = ctx.getString(R.string.hspap) + " (" + ctx.getString(R.string.ThirdGeneration) + ")";
                break;
        }
        return result;
    }

    /*******************************************************************************************************************************************
    * Dynamically resize a list view according to elements
    *******************************************************************************************************************************************/
    public static void fitListViewHeight(ListView listView) {
        // Without an adapter there is nothing to measure, so the current height is kept.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Starting from the list's own padding makes the final height include it.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();

        for (int index = 0; index < adapter.getCount(); index++) {
            // Each row is built fresh, with no recycled view, only so it can be measured; rows
            // that are ViewGroups get WRAP_CONTENT params so they have layout params to measure
            // against.
            View listItem = adapter.getView(index, null, listView);
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A spec of 0 equals MeasureSpec.UNSPECIFIED, so each row is measured at its natural
            // size in both directions.
            listItem.measure(0, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Set list view params
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1, e.g. 3 rows of 40 px with 2 px dividers
        // and no padding give 120 + 4 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /*******************************************************************************************************************************************
     * Creates category list
     *******************************************************************************************************************************************/
    public static List<String> createCategoryList(Context ctx, boolean use0category, int usingCount) {
        List<String> categoryList = new ArrayList<>();
        // Always produces usingCount labels; use0category only shifts the numbering, e.g.
        // usingCount 3 gives Category 0 to 2 when true and Category 1 to 3 when false.
        int minRange = use0category ? 0 : 1;
        int maxRange = use0category ? usingCount : (usingCount + 1);
        for (int index = minRange; index < maxRange; index++) {
            categoryList.add(ctx.getString(R.string.Category) + " " + index);
        }
        return categoryList;
    }

    public static Bitmap captureScrollView(Context ctx, int scrollViewId) {
        // ctx must be an Activity, or the cast throws, and its layout must contain the ScrollView
        // with this id.
        Activity currentActivity = (Activity) ctx;
        ScrollView scrollView = (ScrollView) currentActivity.findViewById(scrollViewId);
        // The bitmap is sized to the ScrollView's first child, which holds all of the scrolled
        // content rather than only the visible part; height is passed before width.
        return drawViewToBitmap(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
    }

    /*******************************************************************************************************************************************
     * Performs screenshot creation process
     *******************************************************************************************************************************************/
    public static Bitmap drawViewToBitmap(View v, int height, int width) {
        // Width and height must be positive, or createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =v.getBackground();
        // The background is drawn first so the view's own drawing lands on top of it; without a
        // background, the bitmap is filled with white rather than left transparent.
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return bitmap;
    }

    // Returns the text after the last comma, or the whole text when there is none
    public static String getLastToken(String inputText) {
        // e.g. "a,b,c" gives "c", and "a,b," gives an empty string because nothing follows the
        // last comma.
        if (!(inputText.lastIndexOf(",")==-1)) {
            return inputText.substring(inputText.lastIndexOf(",")+1, inputText.length());
        } else {
            return inputText;
        }
    }

    public static String getSimStateName(Context ctx, int tmState) {
        // Any state without a case here maps to the Error string.
        switch (tmState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return ctx.getString(R.string.Absent);
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return ctx.getString(R.string.NetworkLocked);
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return ctx.getString(R.string.PinRequired);
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return ctx.getString(R.string.PukRequired);
            case TelephonyManager.SIM_STATE_READY:
                return ctx.getString(R.string.Ready);
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return ctx.getString(R.string.Unknown);
            default:
                return ctx.getString(R.string.Error);
        }
    }
}

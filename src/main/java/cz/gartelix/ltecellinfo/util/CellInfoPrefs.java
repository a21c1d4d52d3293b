/*
 * Persists one CellInfo in the app's default SharedPreferences and reads it back through small
 * typed get and set helpers. saveCellInfo writes each field under a fixed key and loadCellInfo
 * reads the same keys, so the two key lists must stay identical. A missing key reads as an empty
 * string or as false.
 */
package cz.gartelix.ltecellinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.gartelix.ltecellinfo.phonedb.CellInfo;

public class CellInfoPrefs {

    /**
     * Each setter opens its own editor; apply() updates the in-memory values at once and writes to
     * disk in the background, so a later get sees the new value.
     */
    public static void setBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context,String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    // CellInfo specific settings

    public static void saveCellInfo(CellInfo cellInfo, Context context) {
        setString(context, "device_name",cellInfo.getRowId());
        setString(context, "g2_info", cellInfo.getGeneration2g());
        setString(context, "g3_info", cellInfo.getGeneration3g());
        setString(context, "g4_info", cellInfo.getGeneration4g());
        setBoolean(context, "is_edge", cellInfo.getEdge());
        setBoolean(context, "is_gprs", cellInfo.getGprs());
        setString(context, "speed", cellInfo.getSpeed());
    }

    public static CellInfo loadCellInfo(Context context) {
        CellInfo cellInfo = new CellInfo();
        cellInfo.setRowId(getString(context, "device_name"));
        // An empty device_name, which is also what a store that was never saved returns, means no
        // saved cell info, so callers get null and must check for it.
        if (cellInfo.getRowId().isEmpty()) {
            return null;
        }
        cellInfo.setGeneration2g(getString(context, "g2_info"));
        cellInfo.setGeneration3g(getString(context, "g3_info"));
        cellInfo.setGeneration4g(getString(context, "g4_info"));
        cellInfo.setEdge(getBoolean(context, "is_edge"));
        cellInfo.setGprs(getBoolean(context, "is_gprs"));
        cellInfo.setSpeed(getString(context, "speed"));
        return cellInfo;
    }
}

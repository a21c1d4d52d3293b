package cz.gartelix.ltecellinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.gartelix.ltecellinfo.model.CellInfo;

public class CellInfoPrefs {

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

    public static String getString2(Context context,String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean getBoolean2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    // CellInfo specific settings

    public static void saveCellInfo(CellInfo cellInfo, Context context) {
        setString(context, "device_name",cellInfo.getDeviceName());
        setString(context, "g2_info", cellInfo.getG2Info());
        setString(context, "g3_info", cellInfo.getG3Info());
        setString(context, "g4_info", cellInfo.getG4Info());
        setBoolean(context, "is_edge", cellInfo.isEdge());
        setBoolean(context, "is_gprs", cellInfo.isGprs());
        setString(context, "speed", cellInfo.getSpeed());
    }

    public static CellInfo loadCellInfo(Context context) {
        CellInfo cellInfo = new CellInfo();
        cellInfo.setDeviceName(getString2(context, "device_name"));
        if (cellInfo.getDeviceName().isEmpty()) {
            return null;
        }
        cellInfo.setG2Info(getString2(context, "g2_info"));
        cellInfo.setG3Info(getString2(context, "g3_info"));
        cellInfo.setG4Info(getString2(context, "g4_info"));
        cellInfo.setEdge(getBoolean2(context, "is_edge"));
        cellInfo.setGprs(getBoolean2(context, "is_gprs"));
        cellInfo.setSpeed(getString2(context, "speed"));
        return cellInfo;
    }
}

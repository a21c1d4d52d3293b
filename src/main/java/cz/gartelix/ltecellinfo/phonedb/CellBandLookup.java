package cz.gartelix.ltecellinfo.phonedb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 *  Helper class for loading phone bands from database
 */
public class CellBandLookup extends SQLiteAssetHelper{

    public CellBandLookup(Context context) {
        // SQLiteAssetHelper copies the database from the app's assets under the name phones.db.
        super(context, "phones.db", null, 1);
    }

    /**
     * Search phone band for specific phone name, dropping trailing words until a match is found
     *
     * @param where phone name
     * @return lower-case phone name (possibly shortened) that matches or "" if not found
     */
    public String findPhone(String where) {
        // Lower-cased so the returned name is lower-case whatever the caller passed.
        String phone = where.toLowerCase();
        SQLiteDatabase db = getReadableDatabase();

        try (Cursor cursor = db.query(true, "phones", null,
                buildWhereClause(phone), buildWhereArgs(phone), null, null, null, null)) {
            if(cursor.getCount() > 0) {
                return phone;
            } else if(phone.lastIndexOf(" ") != -1){
                // Drops the last word and retries, e.g. "samsung galaxy s7 edge", then "samsung
                // galaxy s7", down to "samsung"; a single word with no match gives "". Recursion
                // depth is bounded by the word count.
                String newPhone = phone.substring(0, phone.lastIndexOf(" "));
                // A lone "lge" becomes "lg", e.g. "LGE Nexus 5" ends as "lg" instead of "lge".
                if(newPhone.equals("lge")){
                    newPhone = "lg";
                }
                return findPhone(newPhone);
            }
            return "";
        }
        finally {
            db.close();
        }
    }

    /**
     * Load cursor for phone
     *
     * @param where partial phone name - each word has to be contained in the phone name,
     *              if empty all phones are loaded
     * @return cursor moved to the first match
     * @throws SQLException error in query
     */
    public Cursor queryPhone(String where) throws SQLException {

        // The database stays open, as the returned cursor reads from it while the list scrolls.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        // Null or empty input returns every row.
        if (where != null && where.length() != 0) {
            cursor = db.query(true, "phones", null, buildWhereClause(where), buildWhereArgs(where), null, null, null, null);
        }
        else {
            cursor = db.query("phones", null, null, null, null, null, null);
        }

        if (cursor != null) {

            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Build where clause for search query
     *
     * @param where filter condition
     * @return where clause
     */
    private String buildWhereClause(String where) {
        // Splits on single spaces; two spaces in a row give an empty word whose pattern "%%"
        // matches every row.
        String [] words = where.split(" ");
        StringBuilder whereSb = new StringBuilder();

        for(int idx=0; idx<words.length; idx++){
            // Every word must occur in the name, in any order: "galaxy s7" gives "phone like ? AND
            // phone like ?".
            whereSb.append("phone like ?");

            if(idx < words.length - 1){
                whereSb.append(" AND ");
            }
        }

        return whereSb.toString();
    }

    /**
     * Build arguments for the where clause of the search query
     *
     * @param where filter condition
     * @return one like pattern per word
     */
    private String[] buildWhereArgs(String where) {
        String [] words = where.split(" ");
        String [] args = new String[words.length];

        for(int idx=0; idx<words.length; idx++){
            // Words go in as they are, so % or _ in the input act as wildcards.
            args[idx] = "%" + words[idx] + "%";
        }

        return args;
    }

    /**
     * Load cursor for all phones
     *
     * @return cursor with all in db
     */
    public Cursor queryAll() {

        // The database stays open, as the returned cursor reads from it while the list scrolls.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("phones", null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}

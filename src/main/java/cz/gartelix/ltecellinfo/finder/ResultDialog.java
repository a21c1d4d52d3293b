/*
 * Shows a searchable list of phones from the phone database in a dialog and turns the picked row
 * into a CellInfo for MainActivity. populate wires up a cursor adapter, a filter box backed by
 * CursorFilterProvider, and a DeviceItemClickListener. Typing refilters through query, and a tap
 * goes through handleItemClick to showPhoneInfo. The context given to show must be a MainActivity,
 * because showPhoneInfo casts it.
 */
package cz.gartelix.ltecellinfo.finder;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cz.gartelix.ltecellinfo.App;
import cz.gartelix.ltecellinfo.MainActivity;
import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.phonedb.CellInfo;

public class ResultDialog {

    /**
     * phone becomes the initial filter text, so the list opens already narrowed to it.
     */
    public static void show(Context context, String phone) {
        populate(context,
                new AlertDialog.Builder(context)
                        .setView(R.layout.device_finder)
                        .show(),
                phone);
    }

    private static void populate(Context context, Dialog dialog, String phone) {
        Cursor cursor = App.cellBandLookup.queryAll();
        // Only the phone column is shown, in the device_name view. The cursor also needs an _id
        // column for the cursor adapter.
        String[] fields = new String[]{"phone"};

        int[] listTo = new int[]{R.id.device_name};

        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.device_name_search, cursor, fields, listTo, 0);
        // Closes the list's cursor however the dialog ends, picked or cancelled.
        dialog.setOnDismissListener(closed -> adapter.changeCursor(null));

        ListView listPhones = (ListView) dialog.findViewById(R.id.multiple_device_list);
        listPhones.setAdapter(adapter);
        listPhones.setOnItemClickListener(new DeviceItemClickListener(context, dialog));

        final EditText filter = (EditText) dialog.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs in the background, and the adapter swaps in the cursor returned
                // by the query provider.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without this provider, filtering would not query the database again.
        adapter.setFilterQueryProvider(CursorFilterProvider.INSTANCE);
        // Setting the text fires the watcher and starts the first filter. An empty phone makes
        // queryPhone return every row.
        filter.setText(phone);
        filter.setSelection(filter.getText().length());
    }

    static final void handleItemClick(Context context,
                                      Dialog dialog,
                                      AdapterView<?> parent,
                                      View view,
                                      int position,
                                      long id) {
        // The adapter's cursor, moved to the tapped row, so showPhoneInfo reads that phone.
        try (Cursor cursor = (Cursor) parent.getItemAtPosition(position)) {
            showPhoneInfo(context, cursor);
            dialog.dismiss();
        }
    }

    static final Cursor query(CharSequence constraint) {
        // queryPhone requires each space-separated word to appear somewhere in the phone name.
        return App.cellBandLookup.queryPhone(constraint.toString());
    }

    private static void showPhoneInfo(Context context, Cursor cursor) {
        CellInfo cellInfo = new CellInfo();
        // Columns are looked up by name. edge and gprs are stored as integers, where 1 gives true
        // and any other value gives false.
        cellInfo.setRowId(cursor.getString(cursor.getColumnIndex("_id")));
        cellInfo.setEdge(cursor.getInt(cursor.getColumnIndex("edge")) == 1);
        cellInfo.setGprs(cursor.getInt(cursor.getColumnIndex("gprs")) == 1);
        cellInfo.setGeneration2g(cursor.getString(cursor.getColumnIndex("g2")));
        cellInfo.setGeneration3g(cursor.getString(cursor.getColumnIndex("g3")));
        cellInfo.setGeneration4g(cursor.getString(cursor.getColumnIndex("g4")));
        cellInfo.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));

        ((MainActivity) context).saveAndShowCellInfo(cellInfo);
    }
}

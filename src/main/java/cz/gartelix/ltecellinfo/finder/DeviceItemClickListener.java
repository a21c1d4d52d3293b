/*
 * Keeps a device list's context and dialog and passes each tapped row to
 * ResultDialog.handleItemClick, which shows that phone's details and closes the dialog.
 */
package cz.gartelix.ltecellinfo.finder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    private final Context context;
    private final Dialog dialog;

    DeviceItemClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultDialog.handleItemClick(context, dialog, parent, view, position, id);
    }
}

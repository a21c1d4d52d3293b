/*
 * Single shared filter provider that passes each filter text to ResultDialog.query, giving the
 * device list a new cursor of matching phones.
 */
package cz.gartelix.ltecellinfo.finder;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

final class CursorFilterProvider implements FilterQueryProvider {

    static final FilterQueryProvider INSTANCE = new CursorFilterProvider();

    private CursorFilterProvider() {
    }

    @Override
    public final Cursor runQuery(CharSequence constraint) {
        return ResultDialog.query(constraint);
    }
}

/*
 * Checks CellBandLookup through the shared instance that App creates when Robolectric starts the
 * application. It covers findPhone's trimming of words, queryPhone's filter that needs every word,
 * and that returned cursors stay readable after later queries run.
 */
package cz.gartelix.ltecellinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellBandLookupTest {

    @Test
    public void findPhoneDropsTrailingWordsUntilAMatch() {
        // Results come back in lower case, and trailing words are dropped until a name matches:
        // Mini Duos goes and the Galaxy S7 entry remains. An unknown single word gives an empty
        // string.
        assertEquals("samsung galaxy s7", App.cellBandLookup.findPhone("Samsung Galaxy S7"));
        assertEquals("samsung galaxy s7", App.cellBandLookup.findPhone("samsung Galaxy S7 Mini Duos"));
        assertEquals("lg", App.cellBandLookup.findPhone("LGE Nexus 5"));
        assertEquals("", App.cellBandLookup.findPhone("Zyxvu"));
    }

    @Test
    public void queryPhoneNeedsEveryWordInAnyOrder() {
        // Word order does not matter: s7 galaxy matches two rows. An empty filter matches as many
        // rows as queryAll returns.
        try (Cursor cursor = App.cellBandLookup.queryPhone("s7 galaxy")) {
            assertEquals(2, cursor.getCount());
        }
        try (Cursor cursor = App.cellBandLookup.queryPhone("")) {
            assertEquals(App.cellBandLookup.queryAll().getCount(), cursor.getCount());
        }
    }

    @Test
    public void returnedCursorsStayReadableWhileLaterQueriesRun() {
        try (Cursor all = App.cellBandLookup.queryAll();
             Cursor filtered = App.cellBandLookup.queryPhone("galaxy")) {
            for (Cursor cursor : new Cursor[]{all, filtered}) {
                // Without its window the cursor reads the database again, as a list scrolling
                // past the first window of rows makes it do.
                ((SQLiteCursor) cursor).setWindow(null);
                assertTrue(cursor.moveToLast());
                assertTrue(cursor.getString(cursor.getColumnIndex("phone")).length() > 0);
            }
        }
    }
}

package no.calvadex.mobile.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

/**
 * The cursor every query on the app database returns (made by DatabaseHelper's CursorFactory).
 */
public class DbCursor extends SQLiteCursor {
    public DbCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }

    /** Closes the cursor when the caller is done with it. */
    public void release() {
        close();
    }
}

/*
 * Loops shared by the cipher upgrade steps: each query reads a key and a value column from every
 * row of a table, passes the value through a Conversion and writes the result back by key. Null
 * values are skipped. A conversion failure stops the loop with an IllegalStateException naming the
 * table and column or the ticket id, and the cursor is closed either way. Rows updated before a
 * failure stay updated unless the caller's transaction is rolled back.
 */
package no.calvadex.mobile.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import no.calvadex.mobile.model.UpgradeCallback;

/**
 * Rewrites one encrypted column row by row with a conversion (old format to new format).
 */
final class Reencrypter {
    /**
     * Any checked exception a lambda throws is wrapped by the loop that calls it.
     */
    interface Conversion {
        String convert(String value) throws Exception;
    }

    private Reencrypter() {
    }

    static void reencrypt(SQLiteDatabase db, ContentValues values, String table, String keyCol,
                          String valueCol, Conversion conversion) {
        Cursor c = db.query(table, new String[]{keyCol, valueCol}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String key = c.getString(0);
                String value = c.getString(1);
                if (value == null) {
                    continue;
                }
                // values belongs to the caller and is reused for each row; clearing it keeps each
                // update to the one converted column.
                values.clear();
                try {
                    values.put(valueCol, conversion.convert(value));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot re-encrypt " + table + "." + valueCol, e);
                }
                // The key is bound as a string; against an INTEGER key column, SQLite's affinity
                // still makes "5" match 5.
                db.update(table, values, keyCol + " = ?", new String[]{key});
            }
        } finally {
            c.close();
        }
        // Left empty so the caller can reuse it for its next table.
        values.clear();
    }

    /** Re-encrypts the stored tickets (ticket_main.data), reporting progress per ticket. */
    static void reencryptTickets(SQLiteDatabase db, UpgradeCallback callback, Conversion conversion) {
        Cursor c = db.query("ticket_main", new String[]{"_id", "data"}, null, null, null, null, null);
        try {
            // total counts every row, null data included, so done always reaches total: 40 tickets
            // report 1/40 up to 40/40.
            int total = c.getCount();
            int done = 0;
            ContentValues values = new ContentValues(1);
            while (c.moveToNext()) {
                String data = c.getString(1);
                if (data != null) {
                    values.clear();
                    try {
                        values.put("data", conversion.convert(data));
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot re-encrypt ticket " + c.getLong(0), e);
                    }
                    db.update("ticket_main", values, "_id = ?", new String[]{String.valueOf(c.getLong(0))});
                }
                callback.onProgress(++done, total);
            }
        } finally {
            c.close();
        }
    }
}

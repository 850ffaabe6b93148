package no.calvadex.mobile.db;

import android.database.Cursor;

/**
 * Saved payment references as a cursor, with the column where a reference's columns start.
 */
public class PaymentCursorHolder {
    /** Holder of the cursor itself. */
    public static final class CursorWrapper {
        public final Cursor cursor;

        CursorWrapper(Cursor cursor) {
            this.cursor = cursor;
        }
    }

    public final CursorWrapper cursorWrapper;
    public final int referenceOffset;

    public PaymentCursorHolder(Cursor cursor, int referenceOffset) {
        this.cursorWrapper = new CursorWrapper(cursor);
        this.referenceOffset = referenceOffset;
    }
}

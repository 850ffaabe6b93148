/*
 * Binds Reencrypter's two loops to one conversion: each stored value is decrypted with
 * ValueCipherV1 and the plaintext is encrypted again with ValueCipherV2, both using the given
 * Context.
 */
package no.calvadex.mobile.db.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import no.calvadex.mobile.model.UpgradeCallback;
import no.calvadex.mobile.util.ValueCipherV1;
import no.calvadex.mobile.util.ValueCipherV2;

/**
 * Upgrade step 5: stored values move from ValueCipherV1 to ValueCipherV2.
 */
public final class TicketMigrationV5 {
    private TicketMigrationV5() {
    }

    /**
     * The caller names the table and columns; Reencrypter reuses values for each row and empties
     * it.
     */
    public static void reencrypt(SQLiteDatabase db, Context context, ContentValues values,
                                 String table, String keyCol, String valueCol) {
        Reencrypter.reencrypt(db, values, table, keyCol, valueCol,
                v -> ValueCipherV2.encrypt(ValueCipherV1.decrypt(v, context), context));
    }

    /**
     * ticket_main.data goes through the same conversion, with progress reported after each row.
     */
    public static void reencryptTickets(SQLiteDatabase db, UpgradeCallback callback, Context context) {
        Reencrypter.reencryptTickets(db, callback,
                v -> ValueCipherV2.encrypt(ValueCipherV1.decrypt(v, context), context));
    }
}

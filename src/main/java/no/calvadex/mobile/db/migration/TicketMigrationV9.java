/*
 * Binds Reencrypter's two loops to one conversion: each stored value is decrypted with
 * ValueCipherV2 and the plaintext is encrypted again with ValueCipherV3, both using the given
 * Context.
 */
package no.calvadex.mobile.db.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import no.calvadex.mobile.model.UpgradeCallback;
import no.calvadex.mobile.util.ValueCipherV2;
import no.calvadex.mobile.util.ValueCipherV3;

/**
 * Upgrade step 9: stored values move from ValueCipherV2 to ValueCipherV3.
 */
public final class TicketMigrationV9 {
    private TicketMigrationV9() {
    }

    /**
     * ValueCipherV3 is the format PaymentRepository decrypts from payment_ref.ref_enc, and the
     * format it writes there.
     */
    public static void reencrypt(SQLiteDatabase db, Context context, ContentValues values,
                                 String table, String keyCol, String valueCol) {
        Reencrypter.reencrypt(db, values, table, keyCol, valueCol,
                v -> ValueCipherV3.encrypt(ValueCipherV2.decrypt(v, context), context));
    }

    /**
     * ticket_main.data goes through the same conversion, with progress reported after each row.
     */
    public static void reencryptTickets(SQLiteDatabase db, UpgradeCallback callback, Context context) {
        Reencrypter.reencryptTickets(db, callback,
                v -> ValueCipherV3.encrypt(ValueCipherV2.decrypt(v, context), context));
    }
}

package no.calvadex.mobile.app.sync;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Run when saved payment references exist at the version 6 upgrade: forgets the remembered
 * payment choice, so the user picks a reference again.
 */
public final class PaymentRefCleaner {
    private PaymentRefCleaner() {
    }

    public static void clean(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("lastUsedFormOrPaymentRef").apply();
    }
}

package no.calvadex.mobile.app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import no.calvadex.mobile.storage.local.EmailStorage;

/**
 * Receipt settings as the database upgrade moves them over: the auto-receipt mode, whether the
 * receipt info was dismissed, and the receipt e-mail address (kept by {@link EmailStorage}).
 */
public final class ReceiptSettings {

    private ReceiptSettings() {
    }

    public static void setAutoReceipt(int mode, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("receipt.autoReceipt", mode).apply();
    }

    public static int getAutoReceipt(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("receipt.autoReceipt", 0);
    }

    public static void setInfoDismissed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("receipt.infoDismissed", true).apply();
    }

    public static void setEmailAddress(String email, Context context) {
        EmailStorage.saveEmail(email, context);
    }
}

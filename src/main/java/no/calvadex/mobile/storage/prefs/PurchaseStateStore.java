package no.calvadex.mobile.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.calvadex.mobile.util.DialogMessage;

/**
 * The "password blocked" state after too many wrong passwords: the server's message and the time
 * (epoch millis) from which a new try is allowed.
 */
public final class PurchaseStateStore {

    private PurchaseStateStore() {
    }

    public static void saveDialogMessage(Context context, DialogMessage message) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("passwordBlocked.title", message == null ? null : message.title)
                .putString("passwordBlocked.message", message == null ? null : message.message)
                .apply();
    }

    public static void saveRetryAfter(Context context, long retryAfter) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("passwordBlocked.retryAfter", retryAfter).apply();
    }
}

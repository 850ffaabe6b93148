package no.calvadex.mobile.storage.local;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * When (epoch millis) the secondary password was set; 0 while none is set, which makes the
 * restore screens ask for one first.
 */
public final class PurchaseStateStore {

    static final String KEY = "secondaryPassword.time";

    private PurchaseStateStore() {
    }

    public static long getTimeForNextEvent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY, 0);
    }
}

package no.calvadex.mobile.app.store;

import android.content.Context;

/**
 * Purchase state kept on the device: the time (epoch ms) the purchase password was last set;
 * 0 when it never was.
 */
public final class PurchaseStateStore {
    static final String FILE = "purchase_state";

    private PurchaseStateStore() {
    }

    public static long getTimestamp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong("timestamp", 0L);
    }

    public static void setTimestamp(Context context, long timestamp) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong("timestamp", timestamp).apply();
    }
}

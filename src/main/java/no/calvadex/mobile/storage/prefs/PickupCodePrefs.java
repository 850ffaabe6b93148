/*
 * Keeps one timestamp in the default shared preferences. recordFetch stores the current wall-clock
 * time, and lastFetch reads it back, giving 0 until recordFetch has run once.
 */
package no.calvadex.mobile.storage.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * When (epoch millis) the pickup code statuses were last fetched; 0 if never.
 */
public final class PickupCodePrefs {

    static final String KEY = "pickupCodes.lastFetch";

    private PickupCodePrefs() {
    }

    public static long lastFetch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY, 0);
    }

    public static void recordFetch(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY, System.currentTimeMillis()).apply();
    }
}

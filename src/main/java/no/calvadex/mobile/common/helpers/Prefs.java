package no.calvadex.mobile.common.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags in the app's default preferences, e.g. the "sync when online" flags of the ticket
 * sync.
 */
public final class Prefs {

    private Prefs() {
    }

    public static boolean getBoolean(String key, Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}

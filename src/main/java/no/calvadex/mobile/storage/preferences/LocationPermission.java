package no.calvadex.mobile.storage.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The season ticket machine's last used mode: from/to stops (true) or zones (false).
 */
public final class LocationPermission {

    private static final String KEY = "seasonTicket.fromToSelected";

    private LocationPermission() {
    }

    public static boolean isFromToSelected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void setFromToSelected(Context context, boolean fromTo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, fromTo).apply();
    }

    /** Same as {@link #setFromToSelected}. */
    public static void setLastUsedFromTo(Context context, boolean fromTo) {
        setFromToSelected(context, fromTo);
    }
}

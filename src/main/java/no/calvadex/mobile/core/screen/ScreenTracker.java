package no.calvadex.mobile.core.screen;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The paper-ticket (additional ticket) machine's last used mode: from/to stops (true) or zones.
 */
public final class ScreenTracker {

    private static final String KEY = "additionalPaper.fromToSelected";

    private ScreenTracker() {
    }

    /** Whether from/to mode was used last (the mode the screen opens in). */
    public static boolean isTablet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void saveFromToMode(Context context, boolean fromTo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, fromTo).apply();
    }

    /** Same as {@link #saveFromToMode}. */
    public static void setLastUsedFromTo(Context context, boolean fromTo) {
        saveFromToMode(context, fromTo);
    }
}

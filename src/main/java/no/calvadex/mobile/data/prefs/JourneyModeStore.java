package no.calvadex.mobile.data.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The single-journey ticket machine's last used mode: from/to stops (true, the default) or zones.
 */
public final class JourneyModeStore {

    private static final String KEY = "singleJourney.fromToSelected";

    private JourneyModeStore() {
    }

    public static boolean isFromToSelected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }

    public static void setFromToSelected(Context context, boolean fromTo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, fromTo).apply();
    }
}

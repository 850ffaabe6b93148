/*
 * Persists one int tab index in the default shared preferences; an unset key reads as 0.
 */
package no.calvadex.mobile.data.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The tab last chosen on the pickup code recipient screen.
 */
public final class TabPreferences {

    private static final String KEY = "pickupRecipient.selectedTab";

    private TabPreferences() {
    }

    public static int getSelectedTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 0);
    }

    /**
     * The index is stored as given, with no check against the number of tabs the screen has.
     */
    public static void setSelectedTab(Context context, int tab) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY, tab).apply();
    }
}

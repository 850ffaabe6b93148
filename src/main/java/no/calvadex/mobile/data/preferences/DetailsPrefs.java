/*
 * Reads and writes one boolean in the app's default shared preferences; a key that was never
 * written reads as false (collapsed).
 */
package no.calvadex.mobile.data.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether purchase details are shown expanded; one choice shared by every purchase.
 */
public final class DetailsPrefs {

    private static final String KEY = "purchaseDetails.expanded";

    private DetailsPrefs() {
    }

    public static boolean isExpanded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    public static void setExpanded(boolean expanded, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, expanded).apply();
    }
}

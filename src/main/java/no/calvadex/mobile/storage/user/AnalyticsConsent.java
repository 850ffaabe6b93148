package no.calvadex.mobile.storage.user;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's consent to analytics (statistics). Off until the user allows it; every analytics
 * call checks it first.
 */
public final class AnalyticsConsent {

    private static final String KEY = "analyticsConsent";

    private AnalyticsConsent() {
    }

    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, enabled).apply();
    }

    /** Same as {@link #isEnabled(Context)}. */
    public static boolean isAllowed(Context context) {
        return isEnabled(context);
    }

    /** Same as {@link #isEnabled(Context)}. */
    public static boolean isGranted(Context context) {
        return isEnabled(context);
    }
}

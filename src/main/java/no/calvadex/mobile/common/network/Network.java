package no.calvadex.mobile.common.network;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The "terms of use accepted" flag (default preferences, key "termsAccepted"). Screens that need
 * the terms open the terms screen while it is false.
 */
public final class Network {

    private static final String KEY = "termsAccepted";

    private Network() {
    }

    public static boolean isTermsAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static boolean isAvailable(Context context) {
        return isTermsAccepted(context);
    }

    public static void setTermsAccepted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
    }
}

package no.calvadex.mobile.common.network;

import android.content.Context;
import android.preference.PreferenceManager;

import no.calvadex.mobile.util.network.NetworkChecker;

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

    /** Whether the device is online. */
    public static boolean isAvailable(Context context) {
        return NetworkChecker.isConnected(context);
    }

    public static void setTermsAccepted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
    }
}

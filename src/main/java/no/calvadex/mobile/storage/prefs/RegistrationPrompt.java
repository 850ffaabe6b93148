package no.calvadex.mobile.storage.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether to offer phone registration on the pickup code screen: yes until the user says
 * "don't show again".
 */
public final class RegistrationPrompt {

    private static final String KEY = "registrationPrompt.dismissed";

    private RegistrationPrompt() {
    }

    public static boolean isRegistrationNeeded(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void clearRegistration(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
    }
}

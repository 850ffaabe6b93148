package no.calvadex.mobile.storage.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the user has dismissed the consent card after a restore. Called Kotlin-style through
 * {@link #Companion}.
 */
public final class ConsentPreferences {

    private static final String KEY = "consentCardDismissed";

    public static final Companion Companion = new Companion();

    private ConsentPreferences() {
    }

    /** The members, reached as ConsentPreferences.Companion.x(). */
    public static final class Companion {
        private Companion() {
        }

        public void markDismissed(Context context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
        }

        public boolean isDismissed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
        }
    }
}

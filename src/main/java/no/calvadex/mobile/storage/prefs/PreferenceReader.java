package no.calvadex.mobile.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads this install's instance name (key "INP.IN", "" until the server has given one) and the
 * preferences file that holds it. Called Kotlin-style through {@link #Companion}.
 */
public final class PreferenceReader {

    public static final String INSTANCE_NAME_KEY = "INP.IN";

    public static final Companion Companion = new Companion();

    private PreferenceReader() {
    }

    /** The members, reached as PreferenceReader.Companion.x(). */
    public static final class Companion {
        private Companion() {
        }

        public SharedPreferences getPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        public String getInstanceName(Context context) {
            return getPreferences(context).getString(INSTANCE_NAME_KEY, "");
        }
    }
}

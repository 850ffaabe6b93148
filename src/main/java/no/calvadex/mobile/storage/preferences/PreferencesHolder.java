package no.calvadex.mobile.storage.preferences;

import android.content.Context;

import no.calvadex.mobile.storage.prefs.PreferenceReader;

/**
 * This install's identity as stored: its instance name, which is also the app id users quote to
 * restore tickets. Never null ("" when unset). Called Kotlin-style through {@link #Companion}.
 */
public final class PreferencesHolder {

    public static final Companion Companion = new Companion();

    private PreferencesHolder() {
    }

    /** The members, reached as PreferencesHolder.Companion.x(). */
    public static final class Companion {
        private Companion() {
        }

        public String getInstanceName(Context context) {
            return PreferenceReader.Companion.getInstanceName(context);
        }

        /** Same as {@link #getInstanceName}. */
        public String getAppId(Context context) {
            return getInstanceName(context);
        }
    }
}

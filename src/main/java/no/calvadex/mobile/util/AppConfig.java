package no.calvadex.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import no.calvadex.mobile.R;

/**
 * App-wide settings: debug logging (on in a debuggable build, set by {@link #init}) and the
 * ticket server address.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Turns debug logging on in a debuggable build; the first component started calls it. */
    public static void init(Context context) {
        Logger.debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Same as {@link #init(Context)}. */
    public static void initialize(Context context) {
        init(context);
    }

    /** The ticket server's base URL (ends with "/"): preference "server_url", else the string resource. */
    public static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
    }
}

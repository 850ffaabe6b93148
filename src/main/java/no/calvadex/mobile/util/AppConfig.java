package no.calvadex.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import no.calvadex.mobile.R;

/**
 * App-wide settings: the debug flags (set from the app's debuggable flag by {@link #init}) and
 * the ticket server address.
 */
public final class AppConfig {

    /** True in a debuggable build, once {@link #init} has run. */
    public static boolean debug;
    /** The same flag as {@link #debug}. */
    public static boolean DEBUG;

    private AppConfig() {
    }

    /** Sets the debug flags from the app's debuggable flag; the first component started calls it. */
    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DEBUG = debug;
        Logger.debugEnabled = debug;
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

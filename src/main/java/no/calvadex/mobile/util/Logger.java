package no.calvadex.mobile.util;

import android.util.Log;

/**
 * The app's log: thin static calls over android.util.Log, with a debug switch set by AppConfig.
 */
public final class Logger {

    /** Whether debug output (and the work that builds it) is wanted; set by {@link AppConfig#init}. */
    public static boolean debugEnabled;

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}

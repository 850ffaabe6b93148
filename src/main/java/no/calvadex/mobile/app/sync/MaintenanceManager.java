package no.calvadex.mobile.app.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's maintenance window: while it lasts (until the stored end time) the service counts
 * as down.
 */
public final class MaintenanceManager {
    private static final String FILE = "maintenance";
    private static final String UNTIL = "until";

    private MaintenanceManager() {
    }

    public static void start(Context context, long untilMillis) {
        prefs(context).edit().putLong(UNTIL, untilMillis).apply();
    }

    public static boolean isActive(Context context) {
        return prefs(context).getLong(UNTIL, 0) > System.currentTimeMillis();
    }

    /** Drops a window that has already ended. */
    public static void checkStatus(Context context) {
        if (!isActive(context)) {
            cancel(context);
        }
    }

    public static void cancel(Context context) {
        prefs(context).edit().remove(UNTIL).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}

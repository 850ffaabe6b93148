package no.calvadex.mobile.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.calvadex.mobile.model.TicketNotificationAlternative;

/**
 * The user's ticket notification choice per alternative (a group of product templates): on or
 * off, and how many minutes before expiry. Until set, the alternative's defaults apply.
 */
public final class TicketNotificationPrefs {

    private TicketNotificationPrefs() {
    }

    public static boolean isEnabled(Context context, TicketNotificationAlternative alternative) {
        return prefs(context).getBoolean(key(alternative) + ".Enabled", alternative.defaultEnabled);
    }

    public static void setEnabled(Context context, boolean enabled, TicketNotificationAlternative alternative) {
        prefs(context).edit().putBoolean(key(alternative) + ".Enabled", enabled).apply();
    }

    public static int getMinutes(Context context, TicketNotificationAlternative alternative) {
        return prefs(context).getInt(key(alternative) + ".Minutes", alternative.defaultMinutes);
    }

    public static void setMinutes(Context context, int minutes, TicketNotificationAlternative alternative) {
        prefs(context).edit().putInt(key(alternative) + ".Minutes", minutes).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "TicketNotification.4": by the group's first product template id, so the groups the database
     * upgrade moves the old choices to ({4}, {11}, {18, 19}) meet the server's ([4, 10], ...).
     */
    private static String key(TicketNotificationAlternative alternative) {
        return "TicketNotification." + alternative.ptIds[0];
    }
}

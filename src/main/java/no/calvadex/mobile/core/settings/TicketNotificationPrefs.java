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

    /** "TicketNotification.4" or "TicketNotification.18_19": by the product template ids. */
    private static String key(TicketNotificationAlternative alternative) {
        StringBuilder key = new StringBuilder("TicketNotification.");
        for (int i = 0; i < alternative.ptIds.length; i++) {
            key.append(i == 0 ? "" : "_").append(alternative.ptIds[i]);
        }
        return key.toString();
    }
}

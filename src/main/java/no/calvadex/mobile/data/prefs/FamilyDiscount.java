package no.calvadex.mobile.data.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the user asked not to be reminded of the family discount again.
 */
public final class FamilyDiscount {

    private static final String KEY = "familyDiscount.reminderDisabled";

    private FamilyDiscount() {
    }

    public static boolean isReminderDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void disableReminder(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, true).apply();
    }
}

/*
 * Keeps two independent values in the default shared preferences, each read with its default while
 * its key is unset. The setters persist with apply(), so a read right after sees the new value
 * while the disk write finishes later.
 */
package no.calvadex.mobile.data.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Payment reminders: on or off, and how many days before they come (default on, 3 days).
 */
public final class PaymentNotificationPreferences {

    private static final String ENABLED = "paymentNotification.enabled";
    private static final String DAYS = "paymentNotification.daysBefore";

    private PaymentNotificationPreferences() {
    }

    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ENABLED, enabled).apply();
    }

    public static int getDaysBefore(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DAYS, 3);
    }

    /**
     * The count is stored as given, with no range check, so zero or a negative number is returned
     * unchanged.
     */
    public static void setDaysBefore(Context context, int days) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(DAYS, days).apply();
    }
}

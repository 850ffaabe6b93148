package no.calvadex.mobile.app.prefs;

import android.content.Context;

import no.calvadex.mobile.core.settings.TicketNotificationPrefs;
import no.calvadex.mobile.model.NotificationRule;

/**
 * Ticket notification choices as the database upgrade moves them over (stored by
 * {@link TicketNotificationPrefs}).
 */
public final class NotificationSettings {

    private NotificationSettings() {
    }

    public static void setEnabled(Context context, boolean enabled, NotificationRule rule) {
        TicketNotificationPrefs.setEnabled(context, enabled, rule);
    }

    public static void setMinutes(Context context, int minutes, NotificationRule rule) {
        TicketNotificationPrefs.setMinutes(context, minutes, rule);
    }
}

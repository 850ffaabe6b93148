/*
 * Inflates the ticket_notification_settings_activity layout and sets the ticket notifications
 * title, after BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the ticket notification settings.
 */
public class TicketNotificationSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_notification_settings_activity);
        ActivityHelper.setTitle(this, R.string.title_ticket_notifications);
    }
}

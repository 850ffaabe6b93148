package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * "Turn off notifications" on the ticket notification screen: opens the notification settings.
 */
public class DisableClickListener implements View.OnClickListener {
    private final TicketNotificationFragment fragment;

    public DisableClickListener(TicketNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(TicketNotificationSettingsFragment.createActivityIntent(v.getContext()));
    }
}

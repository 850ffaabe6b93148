package no.calvadex.mobile.activity.fragment;

import android.view.View;

import no.calvadex.mobile.util.IntentFactory;

/**
 * "Renew" on the ticket notification screen: opens renewal for the ticket and closes the screen.
 */
public class RenewClickListener implements View.OnClickListener {
    private final TicketNotificationFragment fragment;

    public RenewClickListener(TicketNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(IntentFactory.createRenewIntent(v.getContext(), fragment.ticket.toBundle(), null));
        fragment.getActivity().finish();
    }
}

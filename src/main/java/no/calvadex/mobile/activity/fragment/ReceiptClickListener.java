/*
 * Opens the details of the notification fragment's ticket, passed as a bundle, with the two
 * remaining arguments left null.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.view.View;

import no.calvadex.mobile.util.IntentFactory;

/**
 * The ticket row on the ticket notification screen: shows the ticket's details.
 */
public class ReceiptClickListener implements View.OnClickListener {
    private final TicketNotificationFragment fragment;
    private final Context context;

    public ReceiptClickListener(TicketNotificationFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The ticket is read at click time, so the details show whatever ticket the fragment holds
        // then, not when the listener was created.
        fragment.startActivity(IntentFactory.createTicketDetailsIntent(v.getContext(), fragment.ticket.toBundle(), null, null));
    }
}

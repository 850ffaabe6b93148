package no.calvadex.mobile.data;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.calvadex.mobile.model.TicketStatusEvent;

/**
 * Tells the screens about ticket changes through local broadcasts: a ticket's status (busy 1,
 * idle 0) by its URL, and a change of the stored ticket list.
 */
public class TicketUpdateNotifier {
    public static final String ACTION_TICKET_STATUS = "no.calvadex.mobile.TICKET_STATUS";
    public static final String ACTION_TICKETS_CHANGED = "no.calvadex.mobile.TICKETS_CHANGED";

    private final Context context;

    public TicketUpdateNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public void post(TicketStatusEvent event) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_TICKET_STATUS)
                .putExtra("status", event.status).putExtra("ticketUrl", event.url));
    }

    void postListChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_TICKETS_CHANGED));
    }
}

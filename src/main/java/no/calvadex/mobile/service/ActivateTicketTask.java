/*
 * Activates one ticket by its URL. run sends the URL to the server through the ticket store and
 * turns the returned ticket into the reply message.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketStatusEvent;

/**
 * Activates a stored ticket at the server and stores the updated ticket.
 */
final class ActivateTicketTask extends TicketTask {
    private final String ticketUrl;

    ActivateTicketTask(TicketService service, Context context, AbstractTicket ticket, String ticketUrl, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
        this.ticketUrl = ticketUrl;
    }

    @Override
    Message run(Bundle data) throws Exception {
        Bundle request = new Bundle();
        request.putString("ticketUrl", ticketUrl);
        try {
            return ticketMessage(service.ticketStore.fetchTicket("Ticket/Activate", request));
        } finally {
            // This runs in finally, so listeners of this ticket URL get a status event whether
            // activation succeeded or threw.
            service.ticketUpdater.post(new TicketStatusEvent(0, ticketUrl));
        }
    }
}

/*
 * Asks the server, through the ticket store's "Ticket/StartDate" call, to set one stored ticket's
 * start date, and replies 27 with the ticket the store returns.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketDetails;

/**
 * Sets a stored ticket's start date ("startDate", epoch ms) at the server and stores the result.
 */
final class SetStartDateTask extends TicketTask {
    private final AbstractTicket ticket;

    SetStartDateTask(TicketService service, Context context, AbstractTicket ticket, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
        this.ticket = ticket;
    }

    @Override
    Message run(Bundle data) throws Exception {
        Bundle request = new Bundle();
        // The ticket's details must be a TicketDetails, whose url names the ticket to the server.
        request.putString("ticketUrl", ((TicketDetails) ticket.details).url);
        // A Bundle without "startDate" reads as 0 here.
        request.putLong("startDate", data.getLong("startDate"));
        return ticketMessage(service.ticketStore.fetchTicket("Ticket/StartDate", request));
    }
}

package no.calvadex.mobile.repository.purchase;

import no.calvadex.mobile.model.room.Ticket;

/**
 * A request to buy a stored ticket again, with where it was started from.
 */
public class PurchaseRequest {
    public final Ticket ticket;
    public final TicketOrigin origin;

    public PurchaseRequest(Ticket ticket, TicketOrigin origin) {
        this.ticket = ticket;
        this.origin = origin;
    }
}

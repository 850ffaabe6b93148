package no.calvadex.mobile.model.ticket;

import no.calvadex.reader.media.MediaTicket;

/** A ticket read from a travel card, as listed on the travel card screen. */
public class TravelCardTicket {
    public final MediaTicket media;

    public TravelCardTicket(MediaTicket media) {
        this.media = media;
    }

    /** The ticket's state at {@code now}; a validTo of 0 means no end. */
    public TicketState getState(long now) {
        if (now < media.validFrom) {
            return TicketState.UPCOMING;
        }
        return media.validTo == 0 || now < media.validTo ? TicketState.ACTIVE : TicketState.EXPIRED;
    }
}

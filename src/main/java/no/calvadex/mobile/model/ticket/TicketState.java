package no.calvadex.mobile.model.ticket;

import no.calvadex.mobile.R;

/** Where a travel-card ticket stands, with the string resource of its list headline. */
public enum TicketState {
    ACTIVE(R.string.active_tickets),
    UPCOMING(R.string.ticket_state_upcoming),
    EXPIRED(R.string.ticket_state_expired);

    public final int labelResId;

    TicketState(int labelResId) {
        this.labelResId = labelResId;
    }
}

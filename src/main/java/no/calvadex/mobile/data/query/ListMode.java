package no.calvadex.mobile.data.query;

/**
 * How much of each stored ticket a ticket list loads: a summary row or the complete ticket.
 */
public enum ListMode {
    TICKET_SUMMARY,
    TICKET_COMPLETE
}

package no.calvadex.mobile.model;

/**
 * A change in a ticket's download state, posted to the screens that show tickets: the status
 * code (1 = being fetched) and the URL of the ticket.
 */
public class TicketStatusEvent {
    public final int status;
    public final String url;

    public TicketStatusEvent(int status, String url) {
        this.status = status;
        this.url = url;
    }
}

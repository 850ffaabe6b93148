package no.calvadex.mobile.service.ticket;

import android.os.Message;

/**
 * The replies of TicketForegroundService, by Message.what.
 */
public enum TicketServiceMessageType {
    VIEW_TICKET(27),
    EXCEPTION(75),
    LOST_NETWORK(76);

    public final int what;

    TicketServiceMessageType(int what) {
        this.what = what;
    }

    /** The type of a reply; null for an unknown what. */
    public static TicketServiceMessageType fromMessage(Message message) {
        for (TicketServiceMessageType type : values()) {
            if (type.what == message.what) {
                return type;
            }
        }
        return null;
    }
}

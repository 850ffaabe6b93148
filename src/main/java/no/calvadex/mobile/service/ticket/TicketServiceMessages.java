package no.calvadex.mobile.service.ticket;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds and reads TicketForegroundService's reply messages (data Bundle: the ticket's Bundle for
 * VIEW_TICKET, "exception" for EXCEPTION).
 */
public final class TicketServiceMessages {
    private TicketServiceMessages() {
    }

    public static Message create(TicketServiceMessageType type, Bundle data) {
        Message message = Message.obtain(null, type.what);
        message.setData(data);
        return message;
    }

    public static Bundle getData(Message message) {
        return message.getData();
    }
}

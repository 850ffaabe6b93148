package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.TicketStatusEvent;

/**
 * Fetches the ticket of a pending order (OrderResponse: "orderId", "ticketUrl") once the order is paid.
 */
final class OrderPendingTask extends TicketTask {
    /** The request that yields a paid order's ticket (by "orderId"). */
    static final String TICKET_PATH = "Order/Ticket";

    OrderPendingTask(TicketService service, Context context, Bundle data, String sourceClassName) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        try {
            return ticketMessage(service.ticketStore.fetchTicket(TICKET_PATH, data.getBundle("OrderResponse")));
        } catch (ServiceError e) {
            Message m = failure(e);
            m.getData().putBundle("OrderResponse", data.getBundle("OrderResponse"));
            return m;
        } finally {
            service.ticketUpdater.post(new TicketStatusEvent(0,
                    data.getBundle("OrderResponse").getString("ticketUrl")));
        }
    }
}

package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import no.calvadex.mobile.error.ServiceError;

/**
 * Places a card-paid order (the confirm screen's "TicketOrder") and fetches its ticket. While the
 * order is unpaid the failure (75) carries the pending order under "OrderResponse", so it can be
 * followed up through TicketService.createOrderResponseIntent.
 */
final class CreditCardPurchaseTask extends TicketTask {
    CreditCardPurchaseTask(TicketService service, Context context, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        Bundle order = service.ticketStore.placeOrder(data.getBundle("TicketOrder")).toBundle();
        try {
            return ticketMessage(service.ticketStore.fetchTicket(OrderPendingTask.TICKET_PATH, order));
        } catch (ServiceError e) {
            Message m = failure(e);
            m.getData().putBundle("OrderResponse", order);
            return m;
        }
    }
}

package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Completes an SMS-paid order (AddOrderResponse) and stores the ticket it yields.
 */
final class SmsPurchaseTask extends TicketTask {
    SmsPurchaseTask(TicketService service, Context context, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        return ticketMessage(service.ticketStore.fetchTicket("Order/CompleteSms", data.getBundle("AddOrderResponse")));
    }
}

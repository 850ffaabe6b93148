/*
 * Redeems a pickup code. run copies the code from the task data into a new request bundle and
 * returns the message built from the ticket the server gives back.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Downloads the ticket behind a pickup code and stores it.
 */
final class PickupTicketTask extends TicketTask {
    PickupTicketTask(TicketService service, Context context, Bundle data, String sourceClassName) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        Bundle request = new Bundle();
        request.putString("pickupCode", data.getString("pickupCode"));
        return ticketMessage(service.ticketStore.fetchTicket("PickupCode/Use", request));
    }
}

/*
 * Reloads all stored tickets through the ticket store off the main thread, then answers with a
 * bare 36; an exception instead becomes TicketTask's 75 failure reply.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Reloads every stored ticket from the server; replies 36 when done.
 */
final class RefreshTicketsTask extends TicketTask {
    RefreshTicketsTask(TicketService service, Context context, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        service.ticketStore.refreshAll();
        return Message.obtain(null, 36);
    }
}

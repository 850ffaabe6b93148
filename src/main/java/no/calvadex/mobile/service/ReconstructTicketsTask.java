/*
 * Restores tickets through the ticket store in the background. It reports progress to the source
 * class as message 84 and ends with message 97, which holds the reconstruct summary.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Restores the tickets of another install ("ReconstructMode") and replies 97 with its "ReconstructSummary"; 84 reports progress.
 */
final class ReconstructTicketsTask extends TicketTask {
    ReconstructTicketsTask(TicketService service, Context context, String sourceClassName, Bundle data) {
        super(service, context, sourceClassName);
    }

    @Override
    Message run(Bundle data) throws Exception {
        Bundle summary = service.ticketStore.reconstruct(data.getBundle("ReconstructMode"),
                (done, total) -> publishProgress(done, total));
        Message m = Message.obtain(null, 97);
        Bundle reply = new Bundle();
        reply.putBundle("ReconstructSummary", summary);
        m.setData(reply);
        return m;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] and values[1] are the done and total counts passed to publishProgress. They
        // travel as arg1 and arg2 of message 84.
        service.serviceState.send(sourceClassName, Message.obtain(null, 84, values[0], values[1]));
    }
}

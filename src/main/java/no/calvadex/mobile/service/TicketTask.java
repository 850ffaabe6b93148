package no.calvadex.mobile.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import no.calvadex.mobile.model.AbstractTicket;

/**
 * Base of TicketService's tasks: does the work off the main thread and replies to the client
 * that asked (by class name): 27 with "ticket" on a stored ticket, 36 when done without one, 75
 * on failure (the ServiceResponse form: the exception under "exception"). Then lets the service stop if idle.
 */
abstract class TicketTask extends AsyncTask<Bundle, Integer, Message> {
    final TicketService service;
    final Context context;
    final String sourceClassName;

    TicketTask(TicketService service, Context context, String sourceClassName) {
        this.service = service;
        this.context = context;
        this.sourceClassName = sourceClassName;
    }

    /** The task's work; returns the reply to send. */
    abstract Message run(Bundle data) throws Exception;

    @Override
    protected final Message doInBackground(Bundle... params) {
        try {
            return run(params[0]);
        } catch (Exception e) {
            return failure(e);
        }
    }

    static Message failure(Exception e) {
        Message m = Message.obtain(null, 75);
        Bundle data = new Bundle();
        data.putSerializable("exception", e);
        m.setData(data);
        return m;
    }

    @Override
    protected void onPostExecute(Message result) {
        service.serviceState.send(sourceClassName, result);
        service.stopSelfIfIdle();
    }

    static Message ticketMessage(AbstractTicket ticket) {
        Message m = Message.obtain(null, 27);
        Bundle data = new Bundle();
        data.putBundle("ticket", ticket.toBundle());
        m.setData(data);
        return m;
    }
}

/*
 * One step of the sync chain: refreshes a single ticket in the background, then on the main thread
 * decides whether the chain goes on (SyncHandler.NEXT), waits until online, or is rescheduled.
 */
package no.calvadex.mobile.service;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketStatusEvent;

/**
 * Updates one stored ticket from the server during a sync, then moves on to the next one. A
 * failed connection ends the sync until online again; an unavailable server (904) reschedules it.
 */
final class UpdateTicketTask extends AsyncTask<Bundle, Void, Exception> {
    private final TicketSyncService service;
    private final AbstractTicket ticket;
    private final String ticketUrl;

    UpdateTicketTask(TicketSyncService service, Context context, AbstractTicket ticket, String ticketUrl) {
        this.service = service;
        this.ticket = ticket;
        this.ticketUrl = ticketUrl;
    }

    @Override
    protected Exception doInBackground(Bundle... params) {
        try {
            // Errors are returned, not thrown, so onPostExecute can choose the next step from
            // their type.
            service.ticketStore.refresh(new long[]{ticket.id});
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        // Posted before branching, so listeners hear about this ticket on every outcome.
        service.ticketUpdater.post(new TicketStatusEvent(0, ticketUrl));
        if (error instanceof ServerException) {
            if (((ServerException) error).code == 904) {
                // Returning without NEXT ends this pass; the remaining tickets wait for the sync
                // an hour later.
                service.rescheduleSync(AlarmManager.INTERVAL_HOUR);
                return;
            }
            service.syncHandler.sendEmptyMessage(SyncHandler.NEXT);
        } else if (error instanceof ServiceError) {
            // No NEXT here either: a failed connection ends the pass.
            service.requestOnlineSync();
        } else {
            // Success (null) and any other exception both go on to the next ticket.
            service.syncHandler.sendEmptyMessage(SyncHandler.NEXT);
        }
    }
}

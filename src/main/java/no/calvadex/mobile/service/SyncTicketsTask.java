package no.calvadex.mobile.service;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * First step of a ticket sync: waits for a connection, then loads the stored tickets and starts
 * updating them one by one; offline, it asks for a sync once the device is online.
 */
final class SyncTicketsTask extends AsyncTask<Void, Void, ArrayList> {
    private final TicketSyncService service;

    SyncTicketsTask(TicketSyncService service) {
        this.service = service;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        if (!service.waitForConnection()) {
            return null;
        }
        return new ArrayList<>(service.ticketStore.loadTickets());
    }

    @Override
    protected void onPostExecute(ArrayList tickets) {
        if (tickets == null) {
            service.requestOnlineSync();
            return;
        }
        service.pendingTickets = tickets;
        service.nextTicketIndex = 0;
        service.syncNextTicket();
    }
}

package no.calvadex.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of TicketSyncService: message NEXT starts the update of the next pending
 * ticket.
 */
final class SyncHandler extends Handler {
    static final int NEXT = 1;

    private final TicketSyncService service;

    SyncHandler(TicketSyncService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == NEXT) {
            service.syncNextTicket();
        }
    }
}

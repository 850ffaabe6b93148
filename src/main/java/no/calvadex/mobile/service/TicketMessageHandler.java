package no.calvadex.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles TicketService's client messages: 33 registers a client ("className", replyTo), 34
 * unregisters it and stops the service when nothing else keeps it.
 */
final class TicketMessageHandler extends Handler {
    private final TicketService service;

    TicketMessageHandler(TicketService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        String className = msg.getData().getString("className");
        switch (msg.what) {
            case 33:
                service.serviceState.register(className, msg.replyTo);
                break;
            case 34:
                service.serviceState.unregister(className);
                service.stopSelfIfIdle();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}

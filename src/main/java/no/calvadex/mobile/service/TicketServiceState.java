package no.calvadex.mobile.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * TicketService's client registry: reply Messengers by class name. A result for a client that
 * has not registered yet is held until it does.
 */
final class TicketServiceState {
    final Messenger messenger;
    final Map<String, Messenger> clients = new HashMap<>();
    private final Map<String, Message> pending = new HashMap<>();

    TicketServiceState(Messenger messenger) {
        this.messenger = messenger;
    }

    void register(String className, Messenger replyTo) {
        clients.put(className, replyTo);
        Message held = pending.remove(className);
        if (held != null) {
            send(className, held);
        }
    }

    void unregister(String className) {
        clients.remove(className);
        pending.remove(className);
    }

    /** Sends to the client registered under className, or holds the message for it. */
    void send(String className, Message message) {
        Messenger client = clients.get(className);
        if (client == null) {
            pending.put(className, message);
            return;
        }
        try {
            client.send(message);
        } catch (RemoteException e) {
            clients.remove(className);
        }
    }
}

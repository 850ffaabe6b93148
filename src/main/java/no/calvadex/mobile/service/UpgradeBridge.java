package no.calvadex.mobile.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UpgradeDbService's link to its bound clients: their reply Messengers by class name, and the
 * last message sent, kept so a client that registers late can be told the outcome.
 */
final class UpgradeBridge {
    final Messenger messenger;
    Message lastMessage;
    private final Map<String, Messenger> clients = new LinkedHashMap<>();

    UpgradeBridge(Messenger messenger) {
        this.messenger = messenger;
    }

    /** Every registered client receives every message; visible is not used to filter. */
    synchronized void register(String className, Messenger replyTo, boolean visible) {
        clients.put(className, replyTo);
    }

    synchronized void unregister(String className) {
        clients.remove(className);
    }

    /** Sends a copy to each client (Android recycles a delivered Message) and keeps the original. */
    synchronized void send(Message message) {
        lastMessage = message;
        Iterator<Messenger> it = clients.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().send(Message.obtain(message));
            } catch (RemoteException e) {
                it.remove();
            }
        }
    }
}

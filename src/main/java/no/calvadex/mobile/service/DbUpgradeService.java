/*
 * Connects a caller to a service over Messengers. bind optionally starts the service and then
 * binds to it. Once connected, the caller registers with message 33, which carries the reply
 * Messenger. unbind sends 34 before releasing the binding. The service Messenger is null while
 * disconnected, so messages are sent only between connecting and unbinding.
 */
package no.calvadex.mobile.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Client side of the Messenger protocol spoken by UpgradeDbService and TicketService: binding
 * registers the caller (33 with "className", "visible" and the reply Messenger), unbinding
 * unregisters it (34). Replies arrive on the caller's Handler.
 */
public class DbUpgradeService implements ServiceConnection {
    private final Messenger replyTo;
    private final String className;
    private Messenger service;

    DbUpgradeService(Handler handler, String className) {
        // Replies from the service reach this handler's thread through the Messenger attached to
        // message 33.
        this.replyTo = new Messenger(handler);
        this.className = className;
    }

    /** Starts the service with intent (when given) and binds to it. */
    public static DbUpgradeService bind(Handler handler, Context context, String className,
                                        Class<? extends Service> serviceClass, Intent intent) {
        DbUpgradeService client = new DbUpgradeService(handler, className);
        client.connect(context, serviceClass, intent);
        return client;
    }

    final void connect(Context context, Class<? extends Service> serviceClass, Intent intent) {
        if (intent != null) {
            // A started service keeps running after the binding ends. Without an intent, the
            // service lives only while bound.
            context.startService(intent);
        }
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        // Unregistering is skipped if the service never connected or the connection dropped, since
        // send would have no Messenger to use.
        if (service != null) {
            send(34, false);
            service = null;
        }
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        send(33, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void send(int what, boolean withReply) {
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("className", className);
        data.putBoolean("visible", true);
        message.setData(data);
        if (withReply) {
            message.replyTo = replyTo;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            // A RemoteException clears the Messenger, so a later unbind does not try to send 34.
            service = null;
        }
    }
}

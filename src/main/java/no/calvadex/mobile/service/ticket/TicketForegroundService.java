/*
 * Runs in the foreground while it redeems one pickup code ("PickupCode/Use") through
 * TicketRepository in an AsyncTask. The outcome message is held in result until a client registers
 * through the Messenger's handler, then copied to all registered clients and cleared. When the
 * task ends, the service leaves the foreground and stops itself for that start id, and the static
 * running flag follows onCreate and onDestroy.
 */
package no.calvadex.mobile.service.ticket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;

/**
 * Foreground service that downloads (and stores) the ticket behind a pickup code and replies to
 * its bound clients (33/34 register protocol) with a TicketServiceMessageType message:
 * VIEW_TICKET with the ticket's Bundle, LOST_NETWORK, or EXCEPTION with "exception".
 */
public class TicketForegroundService extends Service {
    private static final String PICKUP_CODE = "pickupCode";
    private static final String CHANNEL = "ticket_download";
    /**
     * Set in onCreate and cleared in onDestroy; isRunning reports it, so it tells whether an
     * instance exists in this process.
     */
    private static boolean running;

    private final Map<String, Messenger> clients = new HashMap<>();
    /**
     * Outcome not yet delivered; null before the task ends and again after it was sent.
     */
    private Message result;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String className = msg.getData().getString("className");
            if (msg.what == 33) {
                // Registering tries delivery at once, so a client that binds after the download
                // finished still gets the result.
                clients.put(className, msg.replyTo);
                deliver();
            } else if (msg.what == 34) {
                clients.remove(className);
            }
        }
    });

    public static Intent createIntent(Context context, String pickupCode) {
        return new Intent(context, TicketForegroundService.class).putExtra(PICKUP_CODE, pickupCode);
    }

    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is put up on each start, before any other work, as a foreground service
        // must.
        startForeground(1, notification());
        String pickupCode = intent == null ? null : intent.getStringExtra(PICKUP_CODE);
        if (pickupCode == null) {
            return START_NOT_STICKY;
        }
        Context context = getApplicationContext();
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Bundle request = new Bundle();
                request.putString(PICKUP_CODE, pickupCode);
                try {
                    Bundle ticket = new TicketRepository(context).fetchTicket("PickupCode/Use", request).toBundle();
                    return TicketServiceMessages.create(TicketServiceMessageType.VIEW_TICKET, ticket);
                } catch (ServiceError e) {
                    // A ServiceError that is not a server answer is reported as LOST_NETWORK with
                    // an empty Bundle; server errors go out as EXCEPTION with the exception.
                    if (!(e instanceof ServerException)) {
                        return TicketServiceMessages.create(TicketServiceMessageType.LOST_NETWORK, new Bundle());
                    }
                    return failure(e);
                } catch (Exception e) {
                    return failure(e);
                }
            }

            @Override
            protected void onPostExecute(Message message) {
                // Stored first so deliver can send it now, or on the next 33 registration if no
                // client is there yet.
                result = message;
                deliver();
                stopForeground(true);
                // stopSelf with this start id stops the service only if no later start has arrived
                // since.
                stopSelf(startId);
            }
        }.execute();
        return START_NOT_STICKY;
    }

    private static Message failure(Exception e) {
        Bundle data = new Bundle();
        data.putSerializable("exception", e);
        return TicketServiceMessages.create(TicketServiceMessageType.EXCEPTION, data);
    }

    /** Sends the result, once there is one, to every registered client. */
    private void deliver() {
        // With no client registered, the result is kept rather than dropped.
        if (result == null || clients.isEmpty()) {
            return;
        }
        for (Messenger client : clients.values()) {
            try {
                // Each client gets its own copy, since Android recycles a delivered Message.
                client.send(Message.obtain(result));
            } catch (RemoteException ignored) {
                // The client is gone.
            }
        }
        // Cleared after one round, so clients that register later receive nothing.
        result = null;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating one that already exists just
        // updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.dialog_downloading_ticket_spinner), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.dialog_downloading_ticket_spinner))
                .build();
    }
}

/*
 * Turns a scheduled alarm into a ticket notification: createAlarmIntent builds the broadcast the
 * alarm fires, onReceive reads the ticket back and posts the notification, and cancelNotification
 * removes it. All three use the ticket id cast to int as request code and notification id, so a
 * newer alarm or notification for the same ticket replaces the older one.
 */
package no.calvadex.mobile.broadcastreceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.HandleNotificationButtonActivity;
import no.calvadex.mobile.activity.TicketNotificationActivity;
import no.calvadex.mobile.model.AbstractTicket;

/**
 * Ticket-expiry alarm: posts a notification for the ticket in the alarm (extra "AbstractTicket"),
 * opening the ticket-notification screen, with a renew-now button.
 */
public class TicketNotificationAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "ticket_expiry";

    @Override
    public void onReceive(Context context, Intent intent) {
        AbstractTicket ticket = AbstractTicket.fromBundle(intent.getBundleExtra("AbstractTicket"));
        // When fromBundle gives null, nothing is posted.
        if (ticket == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (API 26); creating a channel whose id
        // already exists keeps the existing one, so doing this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, TicketNotificationActivity.class)
                .putExtra("AbstractTicket", ticket.toBundle());
        // The cast keeps the low 32 bits of the long id, so ids that differ only above those bits
        // share one notification.
        int id = (int) ticket.id;
        // Both pending intents use the same request code but open different activities, so neither
        // replaces the other; FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the
        // same ticket.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.notification))
                .setContentText(context.getString(R.string.renew_now))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, context.getString(R.string.renew_now), PendingIntent.getActivity(context, id,
                        HandleNotificationButtonActivity.createIntent(context, ticket),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(id, builder.build());
    }

    /** The alarm's broadcast for one ticket (one per ticket id). */
    public static PendingIntent createAlarmIntent(Context context, AbstractTicket ticket) {
        Intent intent = new Intent(context, TicketNotificationAlarmReceiver.class)
                .putExtra("AbstractTicket", ticket.toBundle());
        // The same ticket always yields a matching pending intent, which lets an alarm set with it
        // be replaced or cancelled later.
        return PendingIntent.getBroadcast(context, (int) ticket.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelNotification(Context context, AbstractTicket ticket) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) ticket.id);
    }
}

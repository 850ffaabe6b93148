package no.calvadex.mobile.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.broadcastreceiver.TicketNotificationAlarmReceiver;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.network.callback.ResultCallback;

/**
 * Sets the ticket-expiry notification alarms again: one alarm per stored ticket that expires
 * later, NOTIFY_BEFORE_MS before its end, handled by TicketNotificationAlarmReceiver. The result
 * goes to the callback on the main thread.
 */
public final class AlarmScheduler {
    public static final long NOTIFY_BEFORE_MS = 15 * 60 * 1000L;

    private AlarmScheduler() {
    }

    public static void schedule(Fragment fragment, ResultCallback callback) {
        Context context = fragment.requireContext().getApplicationContext();
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    scheduleAll(context);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ServiceError(String.valueOf(error.getMessage()), error));
                }
            }
        }.execute();
    }

    public static void scheduleAll(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (AbstractTicket ticket : new TicketRepository(context).loadTickets()) {
            PendingIntent operation = TicketNotificationAlarmReceiver.createAlarmIntent(context, ticket);
            am.cancel(operation);
            if (ticket.validTo > now) {
                am.set(AlarmManager.RTC_WAKEUP, Math.max(now, ticket.validTo - NOTIFY_BEFORE_MS), operation);
            }
        }
    }
}

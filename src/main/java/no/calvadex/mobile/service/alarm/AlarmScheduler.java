package no.calvadex.mobile.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.broadcastreceiver.TicketNotificationAlarmReceiver;
import no.calvadex.mobile.core.settings.TicketNotificationPrefs;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.loader.UpdateModes.UpdateMode;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketNotificationAlternative;
import no.calvadex.mobile.model.TicketNotificationAlternatives;
import no.calvadex.mobile.model.cache.CacheData;
import no.calvadex.mobile.model.cache.CacheKey;
import no.calvadex.mobile.network.callback.ResultCallback;

/**
 * Sets the ticket-expiry notification alarms again: one alarm per stored ticket that expires
 * later, as many minutes before its end as the user chose for the notification group ("tna")
 * holding the ticket's product type, none when that group is off; handled by
 * TicketNotificationAlarmReceiver. The result goes to the callback on the main thread.
 */
public final class AlarmScheduler {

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
        TicketNotificationAlternatives groups = groups(context);
        for (AbstractTicket ticket : new TicketRepository(context).loadTickets()) {
            PendingIntent operation = TicketNotificationAlarmReceiver.createAlarmIntent(context, ticket);
            am.cancel(operation);
            TicketNotificationAlternative group = groupOf(groups, ticket);
            if (ticket.validTo > now && group != null && TicketNotificationPrefs.isEnabled(context, group)) {
                long before = TicketNotificationPrefs.getMinutes(context, group) * 60 * 1000L;
                am.set(AlarmManager.RTC_WAKEUP, Math.max(now, ticket.validTo - before), operation);
            }
        }
    }

    /** The notification groups: the server's, or the stored ones when it cannot be reached. */
    private static TicketNotificationAlternatives groups(Context context) {
        try {
            return (TicketNotificationAlternatives) CacheData.load(context,
                    new CacheKey(CacheData.CacheType.TICKET_NOTIFICATION_ALTERNATIVES, UpdateMode.WITH_FALLBACK));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group holding the product type of the ticket's product, or null. */
    private static TicketNotificationAlternative groupOf(TicketNotificationAlternatives groups, AbstractTicket ticket) {
        for (TicketNotificationAlternative group : groups.getAlternatives()) {
            for (int ptId : group.ptIds) {
                if (ticket.product != null && ticket.product.ptId == ptId) {
                    return group;
                }
            }
        }
        return null;
    }
}

/*
 * Schedules TicketSyncService with AlarmManager through a single PendingIntent, built from request
 * code 0 and the same explicit intent, so a new schedule replaces the pending alarm and cancel
 * matches it.
 */
package no.calvadex.mobile.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import no.calvadex.mobile.service.TicketSyncService;

/**
 * The one alarm that starts TicketSyncService at a given time.
 */
public class SyncAlarmScheduler {
    private final Context context;

    public SyncAlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void schedule(long atMillis) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already past fires
        // right away.
        alarmManager().set(AlarmManager.RTC_WAKEUP, atMillis, operation());
    }

    public void cancel() {
        alarmManager().cancel(operation());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent operation() {
        return PendingIntent.getService(context, 0, new Intent(context, TicketSyncService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

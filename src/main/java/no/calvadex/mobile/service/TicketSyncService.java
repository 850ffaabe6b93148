/*
 * Syncs stored tickets in the background. Each start first cancels the pending sync alarm and then
 * takes one of three paths. If system auto-sync is off, it schedules another try a day later. If
 * the device is charging and the battery is not low, it starts SyncTicketsTask. Otherwise it sets
 * the power-connected flag for PowerConnectedReceiver and stops. syncNextTicket walks
 * pendingTickets one UpdateTicketTask at a time. finishSync, rescheduleSync and requestOnlineSync
 * each end a run by completing the sync in TicketRepository and stopping the service.
 */
package no.calvadex.mobile.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import no.calvadex.mobile.common.helpers.Prefs;
import no.calvadex.mobile.data.SyncAlarmScheduler;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.data.TicketUpdateNotifier;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketDetails;
import no.calvadex.mobile.util.AppConfig;
import no.calvadex.mobile.util.ConfigurationHelper;

public class TicketSyncService extends Service {
  /**
   * Preference keys that the service sets to defer a sync. NetworkReceiver and
   * PowerConnectedReceiver read and clear them.
   */
  public static class TicketSyncPref {
    public static final String syncWhenOnline = "TicketSyncPref.syncWhenOnline";
    public static final String syncWhenPowerConnected = "TicketSyncPref.syncWhenPowerConnected";
  }
  Context appContext;
  TicketRepository ticketStore;
  TicketUpdateNotifier ticketUpdater;
  SyncHandler syncHandler;
  private SyncAlarmScheduler alarmScheduler;
  /**
   * A raw list whose elements are cast to AbstractTicket, with their details cast to
   * TicketDetails. It must be set before syncNextTicket is first called. nextTicketIndex is the
   * position of the next ticket to send.
   */
  ArrayList pendingTickets;
  int nextTicketIndex = 0;

  @Override
  public void onCreate() {
    appContext = getApplicationContext();
    AppConfig.init(appContext);
    syncHandler = new SyncHandler(this);
    ticketStore = new TicketRepository(appContext);
    ticketUpdater = new TicketUpdateNotifier(appContext);
    alarmScheduler = new SyncAlarmScheduler(appContext);
    super.onCreate();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service cannot be bound. It is driven only through startService.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Clears any alarm set earlier, so after this call only the alarm that this run may schedule
    // is pending.
    alarmScheduler.cancel();
    if (!ContentResolver.getMasterSyncAutomatically()) {
      rescheduleSync(AlarmManager.INTERVAL_DAY);
    }
    else if (ConfigurationHelper.isCharging(appContext) && !ConfigurationHelper.isBatteryLow(appContext)) {
      new SyncTicketsTask(this).execute();
    }
    else {
      Prefs.putBoolean(TicketSyncPref.syncWhenPowerConnected, true, appContext);
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Each call starts one UpdateTicketTask and moves the index on. With 3 tickets, calls 1 to 3
   * start tasks and call 4 finishes with setSyncId true.
   */
  final void syncNextTicket() {
    if (nextTicketIndex < pendingTickets.size()) {
      AbstractTicket ticket = (AbstractTicket) pendingTickets.get(nextTicketIndex++);
      String ticketUrl = ((TicketDetails) ticket.details).url;
      new UpdateTicketTask(this, getBaseContext(), ticket, ticketUrl)
      .execute(new Bundle());
    }
    else {
      finishSync(true);
    }
  }

  /**
   * Blocks the calling thread, so it belongs on a worker thread. When offline, it sleeps 1, 2, 4,
   * 8 and 16 seconds, checking after each sleep (31 seconds in all), and returns false if the
   * device is still offline.
   */
  final boolean waitForConnection() {
    if (!ConfigurationHelper.isOnline(appContext)) {
      for (int sec = 1; sec < 30; sec *= 2) {
        try {
          Thread.sleep(sec * 1000);
        }
        catch (InterruptedException ignored) {
        }
        if (ConfigurationHelper.isOnline(appContext)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Defers the sync until NetworkReceiver sees the device online, then ends this run without
   * setting a sync id.
   */
  public final void requestOnlineSync() {
    Prefs.putBoolean(TicketSyncPref.syncWhenOnline, true, appContext);
    finishSync(false);
  }

  final void rescheduleSync(long delayMs) {
    // The alarm time is absolute: the current wall-clock time plus delayMs.
    alarmScheduler.schedule(System.currentTimeMillis() + delayMs);
    finishSync(false);
  }

  /**
   * setSyncId is true only on the path where every pending ticket was processed. All early exits
   * pass false.
   */
  final void finishSync(boolean setSyncId) {
    ticketStore.completeSync(setSyncId);
    stopSelf();
  }
}

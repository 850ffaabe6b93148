/*
 * Starts a ticket sync when the device comes back online, but only if an earlier sync was put off
 * until then through the syncWhenOnline preference, which TicketSyncService.requestOnlineSync
 * sets.
 */
package no.calvadex.mobile.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.calvadex.mobile.common.helpers.Prefs;
import no.calvadex.mobile.service.TicketSyncService;
import no.calvadex.mobile.service.UpgradeDbService;
import no.calvadex.mobile.util.ConfigurationHelper;

public class NetworkReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (ConfigurationHelper.isOnline(context)) {
      if (Prefs.getBoolean(TicketSyncService.TicketSyncPref.syncWhenOnline, context, false)) {
        // The flag is cleared before the upgrade check. If a database upgrade is busy, this
        // deferred request is dropped and no sync starts.
        Prefs.putBoolean(TicketSyncService.TicketSyncPref.syncWhenOnline, false, context);
        if (!UpgradeDbService.isUpgradeBusy(context)) {
          Intent serviceIntent = new Intent(context, TicketSyncService.class);
          context.startService(serviceIntent);
        }
      }
    }
  }
}

/*
 * Starts a ticket sync when power is connected, but only if TicketSyncService earlier put a sync
 * off because the device was not charging or the battery was low.
 */
package no.calvadex.mobile.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.calvadex.mobile.common.helpers.Prefs;
import no.calvadex.mobile.service.TicketSyncService;
import no.calvadex.mobile.service.UpgradeDbService;

public class PowerConnectedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Prefs.getBoolean(TicketSyncService.TicketSyncPref.syncWhenPowerConnected, context, false)) {
            // The flag is cleared even when an upgrade blocks the start. Each deferral therefore
            // starts at most one sync, and none while an upgrade runs.
            Prefs.putBoolean(TicketSyncService.TicketSyncPref.syncWhenPowerConnected, false, context);
            if (!UpgradeDbService.isUpgradeBusy(context)) {
                Intent serviceIntent = new Intent(context, TicketSyncService.class);
                context.startService(serviceIntent);
            }
        }
    }
}

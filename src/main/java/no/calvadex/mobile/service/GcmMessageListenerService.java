/*
 * Reads up to three keys from one push message bundle: a maintenance key/value list, a
 * maintenance-status object and a list of ticket ids. It handles each key that is present on its
 * own, in that order, so one message can schedule maintenance, cancel it and refresh tickets. A
 * parse or request failure is written to Analytics and never reaches the caller. A refresh that
 * fails with server code 986 is turned into a local broadcast instead.
 */
package no.calvadex.mobile.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;

import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.request.ServerRequest;
import no.calvadex.mobile.app.sync.MaintenanceManager;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.util.AppConfig;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.Clock;
import no.calvadex.mobile.util.LogLevel;

import org.json.JSONArray;
import org.json.JSONObject;

public class GcmMessageListenerService extends GcmListenerService {
  @Override
  public void onMessageReceived(String from, Bundle bundle) {
    Context context = getApplicationContext();
    AppConfig.init(context);

    // Absent keys come back as null, and TextUtils.isEmpty treats both null and "" as "nothing to
    // do".
    String maintenance = bundle.getString("CloudKeyValues", null);
    String cancelMaintenance = bundle.getString("maintenanceStatus", null);
    String refreshTickets = bundle.getString("refreshTicketIds", null);

    if (!TextUtils.isEmpty(maintenance)) {
      handleMaintenanceMessage(maintenance);
    }

    if (!TextUtils.isEmpty(cancelMaintenance)) {
      try {
        JSONObject data = new JSONObject(cancelMaintenance);
        // Cancels only when "timeout" is present and exactly 0. A missing key or any other value
        // leaves the maintenance state as it is.
        if (data.has("timeout") && data.getLong("timeout") == 0) {
          MaintenanceManager.cancel(context);
        }
      }
      catch (Exception e) {
        String errorMessage = "Handling cancel maintenance message from server failed. JSON: "
                              + cancelMaintenance + ". " + (e.getCause() != null ? e.getCause() : "");
        Analytics.log(context, LogLevel.ERROR, errorMessage);
      }
    }

    if (!TextUtils.isEmpty(refreshTickets)) {
      refreshTickets(refreshTickets);
    }
  }

  /**
   * Expects a JSON array of {"Key","Value"} objects and flattens it into a map. If a key appears
   * twice, the later entry wins.
   */
  private void handleMaintenanceMessage(String jsonString) {
    if (!TextUtils.isEmpty(jsonString)) {
      Context context = getApplicationContext();
      try {
        JSONArray jsonArray = new JSONArray(jsonString);
        HashMap<String, String> transportMaintenanceState = new HashMap<String, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject obj = jsonArray.getJSONObject(i);
          transportMaintenanceState.put(obj.getString("Key"), obj.getString("Value"));
        }

        // RetryAfter is taken as seconds and turned into milliseconds, so "600" gives 600000. A
        // missing RetryAfter makes Long.valueOf throw, and the catch below logs it.
        final long upTo = Long.valueOf(transportMaintenanceState.get("RetryAfter")) * 1000;
        // Adds 86,400,000 ms, one day, to the deadline before comparing it with Clock.now(). A
        // RetryAfter up to a day before now is still acted on. Older ones are dropped without
        // logging.
        if (upTo + (1000 * 60 * 60 * 24) >= Clock.now()) { // Add 1 day
          // The map travels as the params of a ServerException with code 0, so ServerRequest
          // handles it through its exception path together with a MaintenanceCallback that carries
          // upTo.
          ServerException se = new ServerException(0, "");
          se.setParams(transportMaintenanceState);
          new ServerRequest(context, getClass().getName())
          .execute(se, new MaintenanceCallback(this, context, upTo));
        }
      }
      catch (Exception e) {
        String errorMessage = "Handling maintenance message from server failed. JSON: "
                              + jsonString + ". " + (e.getCause() != null ? e.getCause() : "");
        Analytics.log(context, LogLevel.ERROR, errorMessage);
      }
    }
  }

  private void refreshTickets(String ticketIds) {
    if (!TextUtils.isEmpty(ticketIds)) {
      Context context = getApplicationContext();
      try {
        // String.split drops trailing empty parts, so "12;34;" gives [12, 34]. An inner empty
        // part, as in "12;;34", makes parseLong throw, and then no ticket is refreshed.
        String[] ids = ticketIds.split(";");
        long[] longIds = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
          longIds[i] = Long.parseLong(ids[i]);
        }

        TicketRepository ticketStore = new TicketRepository(context);
        ticketStore.refresh(longIds);
      }
      catch (Exception e) {
        // A ServerException from the refresh is never logged. Only code 986 has an effect: it
        // tells local listeners that tickets were reconstructed.
        if (e instanceof ServerException) {
          ServerException se = (ServerException) e;
          if (se.code == 986) {
            LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent(TicketService.ACTION_HAS_BEEN_RECONSTRUCTED_BROADCAST));
          }
        }
        else {
          String errorMessage = "Handling refresh ticket message from server failed. ID string: "
                                + ticketIds + ". " + (e.getCause() != null ? e.getCause() : "");
          Analytics.log(getApplicationContext(), LogLevel.ERROR, errorMessage);
        }
      }
    }
  }
}

package no.calvadex.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.OrderResponse;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.model.restore.ReconstructMode;
import no.calvadex.mobile.model.restore.ReconstructState;
import no.calvadex.mobile.service.alarm.AlarmScheduler;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.util.ValueCipherV3;

/**
 * The stored tickets (table ticket_main, each ticket's JSON encrypted with ValueCipherV3) and
 * the ticket-server calls that fetch or change them (through ApiClient, so off the main thread).
 */
public class TicketRepository {
    /** Progress of a multi-ticket operation. */
    public interface Progress {
        void onProgress(int done, int total);
    }

    private static final String LAST_SYNC = "TicketRepository.lastSync";

    private final Context context;

    public TicketRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<AbstractTicket> loadTickets() {
        List<AbstractTicket> tickets = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT data FROM ticket_main ORDER BY _id", null)) {
            while (c.moveToNext()) {
                tickets.add(read(c.getString(0)));
            }
        }
        return tickets;
    }

    public void save(AbstractTicket ticket) {
        ContentValues values = new ContentValues();
        values.put("_id", ticket.id);
        values.put("ticket_type", ticket instanceof SingleJourneyTicket ? 1 : ticket instanceof SeasonTicket ? 2 : 3);
        values.put("url", ticket.details == null ? null : ticket.details.url);
        values.put("data", ValueCipherV3.encrypt(ticket.toJson().toString(), context));
        values.put("updated", System.currentTimeMillis());
        new DatabaseHelper(context).getWritableDatabase()
                .insertWithOnConflict("ticket_main", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sends request to the server (a model Bundle as its JSON; otherwise its string and number
     * values); the answer's "ticket" (or the answer itself when it is the ticket) is stored and returned.
     * A reload ("Ticket/Get", the sync's own request) arms no new sync.
     */
    public AbstractTicket fetchTicket(String path, Bundle request) throws ServiceError, JSONException {
        JSONObject answer = ApiClient.call(context, path, toJson(request));
        AbstractTicket ticket = AbstractTicket.fromJson(answer.has("ticket") ? answer.getJSONObject("ticket") : answer);
        save(ticket);
        update(context, true, !"Ticket/Get".equals(path));
        return ticket;
    }

    /**
     * Places an unpaid order for the ticket of a confirm screen's order Bundle ("AbstractTicket"):
     * the ticket's JSON with the product, zones and travellers the server prices it by.
     */
    public OrderResponse placeOrder(Bundle order) throws ServiceError, JSONException {
        AbstractTicket ticket = AbstractTicket.fromBundle(order.getBundle("AbstractTicket"));
        JSONObject body = ticket.toJson();
        boolean additional = ticket instanceof AdditionalTicket;
        body.put("productId", ticket.product != null ? ticket.product.id : additional ? 19 : 18);
        if (ticket instanceof SingleJourneyTicket) {
            body.put("zones", ((SingleJourneyTicket) ticket).numberOfZones);
        } else if (additional) {
            body.put("zones", ((AdditionalTicket) ticket).zoneCount);
        }
        body.put("adults", ticket.travelers.getCount(TicketCounts.ADULTS));
        body.put("children", ticket.travelers.getCount(TicketCounts.CHILDREN));
        return OrderResponse.fromJson(ApiClient.call(context, "Order/Add", body));
    }

    /**
     * Reloads the given tickets from the server, naming this install: a ticket restored onto
     * another install answers code 986, and is no longer kept here.
     */
    public void refresh(long[] ids) throws ServiceError, JSONException {
        for (long id : ids) {
            Bundle request = new Bundle();
            request.putLong("id", id);
            request.putString("instanceName", PreferenceReader.Companion.getInstanceName(context));
            try {
                fetchTicket("Ticket/Get", request);
            } catch (ServerException e) {
                if (e.code == 986) {
                    new DatabaseHelper(context).getWritableDatabase()
                            .delete("ticket_main", "_id = ?", new String[]{String.valueOf(id)});
                }
                throw e;
            }
        }
    }

    public void refreshAll() throws ServiceError, JSONException {
        List<AbstractTicket> tickets = loadTickets();
        long[] ids = new long[tickets.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tickets.get(i).id;
        }
        refresh(ids);
    }

    /**
     * Restores the tickets of another install described by mode (a ReconstructState bundle); stores
     * each one and returns the summary ("complete": whether every ticket came over).
     */
    public Bundle reconstruct(Bundle mode, Progress progress) throws ServiceError, JSONException {
        ReconstructState state = new ReconstructState(mode);
        JSONObject request = state.mode == ReconstructMode.AUTOMATIC
                ? new JSONObject().put("id", state.automaticSource.id).put("instanceName", state.automaticSource.instanceName)
                : new JSONObject().put("instanceName", state.manualSource.appId).put("password", state.manualSource.password);
        JSONObject answer = ApiClient.call(context, "Order/ReconstructApp", request);
        JSONArray tickets = answer.optJSONArray("tickets");
        int total = tickets == null ? 0 : tickets.length();
        for (int i = 0; i < total; i++) {
            save(AbstractTicket.fromJson(tickets.getJSONObject(i)));
            progress.onProgress(i + 1, total);
        }
        update(context, true, true);
        Bundle summary = new Bundle();
        summary.putBoolean("complete", answer.optBoolean("complete"));
        return summary;
    }

    /** Ends a sync run; a complete run records its time. */
    public void completeSync(boolean setSyncId) {
        if (setSyncId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(LAST_SYNC, System.currentTimeMillis()).apply();
        }
    }

    /** Rewrites every stored ticket in the current stored form (after the version 5 upgrade). */
    public void migrate() {
        for (AbstractTicket ticket : loadTickets()) {
            save(ticket);
        }
    }

    /**
     * After a change to the stored tickets: notify listeners that the list changed, arm the
     * tickets' notification alarms, and schedule a ticket sync now.
     */
    public static void update(Context context, boolean notify, boolean sync) {
        if (notify) {
            new TicketUpdateNotifier(context).postListChanged();
        }
        AlarmScheduler.scheduleAll(context);
        if (sync) {
            new SyncAlarmScheduler(context).schedule(System.currentTimeMillis());
        }
    }

    private AbstractTicket read(String data) {
        try {
            return AbstractTicket.fromJson(new JSONObject(ValueCipherV3.decrypt(data, context)));
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable stored ticket", e);
        }
    }

    static JSONObject toJson(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return new JSONObject();
        }
        if (bundle.getString("json") != null) {
            return new JSONObject(bundle.getString("json"));
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.get(key));
        }
        return json;
    }
}

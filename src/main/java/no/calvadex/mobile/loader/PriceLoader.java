/*
 * Each public method builds a JSON body, if the request takes one, and passes it to request(),
 * which runs a ServerCallbacks and hands the raw answer to a LoadListener; the Callback and
 * PriceCallback variants wrap that listener. The "Price/Zones" body is also kept in a static field
 * shared by every instance, which reloadTicket sends again.
 */
package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;

import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.model.Pricelist;
import no.calvadex.mobile.model.TicketOrder;
import no.calvadex.mobile.model.zone.Zone;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * Loads prices, products and ticket lists from the ticket server with loader id 51. Listeners get
 * the server's JSON answer (null on failure). The stops of the last
 * {@link #loadPrices(StopOrZone, StopOrZone, SavedStopPoint, Callback)} are kept, so a later
 * screen can load the same prices with {@link #reloadTicket(LoadListener)}.
 */
public class PriceLoader {

    /** Called when a load has finished. */
    public interface Callback {
        void onLoaded();
    }

    /** The price list; null when loading failed. */
    public interface PriceCallback {
        void onPricesLoaded(Pricelist priceList, StopOrZone departureStop, Zone zone);
    }

    /**
     * Static, so it outlives the instance and screen that set it; it starts empty, so reloadTicket
     * before any loadPrices sends {}.
     */
    private static JSONObject lastPriceRequest = new JSONObject();
    private final LoaderManager loaderManager;
    private final Context context;

    public PriceLoader(LoaderManager loaderManager, Context context) {
        this.loaderManager = loaderManager;
        this.context = context;
    }

    public void loadPrices(StopOrZone departure, StopOrZone destination, SavedStopPoint via, final Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("from", departure.getId());
            body.put("to", destination.getId());
            // JSONObject.put with a null value removes the key, so without a via stop the body
            // holds only "from" and "to".
            body.put("via", via == null ? null : via.getId());
        } catch (Exception ignored) {
            // only string values
        }
        lastPriceRequest = body;
        // The answer is discarded; the callback only learns that the request finished, with or
        // without success.
        request("Price/Zones", body, result -> callback.onLoaded());
    }

    /** The additional-ticket prices (the additional ticket's travellers step). */
    public void loadPrices(LoadListener<JSONObject> listener) {
        loadAdditionalTicketPrices(listener);
    }

    public void load(final PriceCallback callback) {
        // The departure stop and zone are always null here; a failed load gives a null price list.
        request("Price/List", null, result ->
                callback.onPricesLoaded(result == null ? null : Pricelist.fromJson(result), null, null));
    }

    public void loadList(ListConfig config, boolean refresh, final Callback callback) {
        // Only completion is reported; the ticket list itself is dropped.
        load(config, refresh, result -> callback.onLoaded());
    }

    public void load(ListConfig config, boolean refresh, LoadListener<JSONObject> listener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // Null ids still send "ids": [], and ids 3 and 7 send [3,7].
            if (config.ids != null) {
                for (long id : config.ids) {
                    ids.put(id);
                }
            }
            body.put("ids", ids);
            body.put("mode", config.mode.name());
            body.put("refresh", refresh);
        } catch (Exception ignored) {
            // plain values only
        }
        request("Ticket/List", body, listener);
    }

    public void reloadTicket(LoadListener<JSONObject> listener) {
        // Sends the body of the latest loadPrices call made by any PriceLoader, since
        // lastPriceRequest is static.
        request("Price/Zones", lastPriceRequest, listener);
    }

    public void loadPrice(TicketOrder order, LoadListener<JSONObject> listener) {
        request("Price/Order", order.toJson(), listener);
    }

    public void loadSeasonTicketProducts(LoadListener<JSONObject> listener) {
        request("Product/Season", null, listener);
    }

    public void loadAdditionalTicketPrices(LoadListener<JSONObject> listener) {
        request("Price/Additional", null, listener);
    }

    public void loadSingleJourneyPrices(LoadListener<JSONObject> listener) {
        request("Price/List", null, listener);
    }

    private void request(final String name, final JSONObject body, final LoadListener<JSONObject> listener) {
        // Every request shares id 51, so restartLoader replaces any earlier request under that id;
        // a request replaced before it finishes does not reach its listener.
        loaderManager.restartLoader(51, null, new ServerCallbacks(context) {
            @Override
            protected String requestName() {
                return name;
            }

            @Override
            protected JSONObject requestBody(android.os.Bundle args) {
                return body;
            }

            @Override
            protected void onResult(JSONObject answer, Exception error) {
                // The exception is dropped; the listener only sees null on failure.
                listener.onLoaded(answer);
            }
        });
    }
}

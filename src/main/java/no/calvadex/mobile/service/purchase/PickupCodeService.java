/*
 * Reads the pickup codes stored in the local database and keeps them in step with the server.
 * fetchStatuses and cancel run on AsyncRunner, send codes to the server and pass each answer to
 * store, which stamps the cancelled or picked-up column and notifies CHANGES observers. load
 * builds PickupCodePurchase objects from the rows, and loadWithDetails adds the product, zones and
 * travellers the server returns for them.
 */
package no.calvadex.mobile.service.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.db.query.PurchaseQuery;
import no.calvadex.mobile.model.PickupCodeResponse;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.model.status.PurchaseStatus;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.storage.prefs.PickupCodePrefs;
import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.mobile.util.PriceFormatter;

/**
 * The stored pickup codes (table pickup_code_receipt) and their server calls: fetching their
 * statuses ("PickupCode/Status") and cancelling one ("PickupCode/Cancel"). Each call's answer
 * is written to the table before it reaches the callback.
 */
public final class PickupCodeService {
    /** Notified whenever a stored pickup code's status changes. */
    public static final android.net.Uri CHANGES = android.net.Uri.parse("content://no.calvadex.mobile/pickup_code_receipt");

    private PickupCodeService() {
    }

    public static void fetchStatuses(CacheCallback<PickupCodeResponse> callback) {
        AsyncRunner.run(callback, context -> {
            JSONArray codes = new JSONArray();
            // An empty PurchaseQuery selects every stored row, so all codes go out in one request.
            for (PickupCodePurchase p : load(context, new PurchaseQuery())) {
                codes.put(p.raw.pickupCode);
            }
            JSONArray statuses = ApiClient.call(context, "PickupCode/Status",
                    new JSONObject().put("pickupCodes", codes)).getJSONArray("pickupCodes");
            // Only the last answer reaches the callback, and it is null when the server lists no
            // codes; every answer is still stored.
            PickupCodeResponse last = null;
            for (int i = 0; i < statuses.length(); i++) {
                last = PickupCodeResponse.fromJson(statuses.getJSONObject(i));
                store(context, last);
            }
            // Recorded only after all answers were stored; an exception thrown earlier skips it.
            PickupCodePrefs.recordFetch(context);
            return last;
        });
    }

    public static void cancel(PickupCodePurchase purchase, CacheCallback<PickupCodeResponse> callback) {
        AsyncRunner.run(callback, context -> {
            // The cancel answer goes through store like a status answer, so a CANCELLED status
            // stamps pc_cancelled.
            PickupCodeResponse answer = PickupCodeResponse.fromJson(ApiClient.call(context, "PickupCode/Cancel",
                    new JSONObject().put("pickupCode", purchase.raw.pickupCode)));
            store(context, answer);
            return answer;
        });
    }

    /** The stored pickup codes the query selects (all when it names no ids), newest first. */
    public static List<PickupCodePurchase> load(Context context, PurchaseQuery query) throws JSONException {
        List<PickupCodePurchase> result = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        // The SQL reads every row; the id filter is applied below in Java, so the query needs no
        // arguments.
        try (Cursor c = db.rawQuery("SELECT _id, pc_order_id, pickup_code, pickup_url, pc_displayName, pc_purchased, "
                + "pc_price, pc_payment_ref_name, pc_cancelled, picked_up FROM pickup_code_receipt "
                + "ORDER BY pc_purchased DESC", null)) {
            while (c.moveToNext()) {
                // An empty id list keeps every row; otherwise a row is kept only when its _id is
                // listed.
                if (!query.getPurchases().isEmpty() && !query.getPurchases().contains(c.getLong(0))) {
                    continue;
                }
                // Cancellation wins over pickup: a row with pc_cancelled 5 and picked_up 7 is
                // CANCELLED, and both 0 gives UNUSED.
                PurchaseStatus status = c.getLong(8) > 0 ? PurchaseStatus.CANCELLED
                        : c.getLong(9) > 0 ? PurchaseStatus.USED : PurchaseStatus.UNUSED;
                // A NULL price stays null instead of being formatted; hasReceipt is set true for
                // every stored row.
                result.add(new PickupCodePurchase(new JSONObject()
                        .put("id", c.getLong(0)).put("orderId", c.getString(1))
                        .put("pickupCode", c.getString(2)).put("pickupUrl", c.getString(3))
                        .put("title", c.getString(4)).put("purchaseTime", c.getLong(5))
                        .put("price", c.isNull(6) ? null : PriceFormatter.format(c.getDouble(6), context))
                        .put("paymentMethod", c.getString(7))
                        .put("status", status.name()).put("hasReceipt", true)));
            }
        }
        return result;
    }

    /**
     * The stored pickup codes the query selects, each with the product, zones and travellers the
     * server keeps for it ("PickupCode/Status"). Call it off the main thread.
     */
    public static List<PickupCodePurchase> loadWithDetails(Context context, PurchaseQuery query) throws Exception {
        // One server round trip covers all selected codes; unlike fetchStatuses, nothing is
        // written back here.
        List<PickupCodePurchase> stored = load(context, query);
        JSONArray codes = new JSONArray();
        for (PickupCodePurchase p : stored) {
            codes.put(p.raw.pickupCode);
        }
        JSONArray answers = ApiClient.call(context, "PickupCode/Status",
                new JSONObject().put("pickupCodes", codes)).getJSONArray("pickupCodes");
        List<PickupCodePurchase> result = new ArrayList<>();
        for (PickupCodePurchase p : stored) {
            JSONObject json = p.toJson();
            // Answers are matched by pickup code string, not by position; if several match, the
            // last one's fields win, and a code with no answer keeps only its stored fields.
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.getJSONObject(i);
                if (p.raw.pickupCode.equals(answer.optString("pickupCode"))) {
                    // opt gives null for an absent key, and JSONObject.put with null removes the
                    // key, so a missing product leaves no "product" entry.
                    json.put("product", answer.opt("product")).put("zones", answer.opt("zones"))
                            .put("travellers", answer.opt("travellers"));
                }
            }
            result.add(new PickupCodePurchase(json));
        }
        return result;
    }

    /** Records a pickup code's server status (CANCELLED or USED) with the current time. */
    static void store(Context context, PickupCodeResponse response) {
        // Any other status, such as UNUSED, writes nothing and sends no change notice.
        String column = PurchaseStatus.CANCELLED.name().equals(response.status) ? "pc_cancelled"
                : PurchaseStatus.USED.name().equals(response.status) ? "picked_up" : null;
        if (column == null) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put(column, System.currentTimeMillis());
        // The "= 0" condition keeps the first stamp: a second CANCELLED answer for the same code
        // updates no row.
        new DatabaseHelper(context).getWritableDatabase().update("pickup_code_receipt", values,
                "pickup_code = ? AND " + column + " = 0", new String[]{response.pickupCode});
        // Observers are notified even when the update touched no row.
        context.getContentResolver().notifyChange(CHANGES, null);
    }
}

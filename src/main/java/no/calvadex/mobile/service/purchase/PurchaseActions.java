/*
 * Runs two pickup-code actions on AsyncRunner, asking the server to repeat an order and deleting
 * stored pickup-code rows, and reports each result to a CacheCallback.
 */
package no.calvadex.mobile.service.purchase;

import org.json.JSONObject;

import java.util.List;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.repository.purchase.PurchaseDetails;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Actions on stored pickup codes: buying one again (the server's offer, "Purchase/Repeat") and
 * deleting them from the device.
 */
public final class PurchaseActions {
    private PurchaseActions() {
    }

    public static void repeat(PickupCodeRepeat request, CacheCallback<PurchaseDetails> callback) {
        // The request carries the order id and the origin's enum name; only the answer's
        // "purchase" object becomes the PurchaseDetails.
        AsyncRunner.run(callback, context -> new PurchaseDetails(ApiClient.call(context, "Purchase/Repeat",
                new JSONObject().put("orderId", request.purchase.orderId).put("origin", request.origin.name()))
                .getJSONObject("purchase")));
    }

    public static void delete(List<PickupCodePurchase> purchases, CacheCallback<Integer> callback) {
        AsyncRunner.run(callback, context -> {
            int deleted = 0;
            for (PickupCodePurchase p : purchases) {
                // Each purchase is deleted by its row id and the counts are added, so the callback
                // gets the rows removed: 0 for an empty list, and fewer than the list size when a
                // row was already gone.
                deleted += new DatabaseHelper(context).getWritableDatabase().delete("pickup_code_receipt",
                        "_id = ?", new String[]{String.valueOf(p.raw.id)});
            }
            return deleted;
        });
    }
}

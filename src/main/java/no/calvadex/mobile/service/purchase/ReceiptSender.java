/*
 * Collects the order ids of the given pickup codes, in list order, and asks the server in one call
 * to e-mail their receipts to the address.
 */
package no.calvadex.mobile.service.purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import kotlin.Unit;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.model.EmailAddress;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Asks the server to e-mail the receipts of the given pickup codes ("Receipt/Send").
 */
public final class ReceiptSender {
    private ReceiptSender() {
    }

    public static void send(EmailAddress address, List<PickupCodePurchase> purchases, CacheCallback<Unit> callback) {
        AsyncRunner.run(callback, context -> {
            JSONArray orders = new JSONArray();
            for (PickupCodePurchase p : purchases) {
                orders.put(p.orderId);
            }
            // The server's answer is ignored; the callback gets Unit once the call returns without
            // throwing.
            ApiClient.call(context, "Receipt/Send", new JSONObject().put("email", address.address).put("orderIds", orders));
            return Unit.INSTANCE;
        });
    }
}

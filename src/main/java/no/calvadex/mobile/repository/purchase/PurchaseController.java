package no.calvadex.mobile.repository.purchase;

import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Starts a repeat purchase: asks the server ("Purchase/Repeat") for the offer that buys the
 * request's ticket again and delivers it as PurchaseDetails.
 */
public final class PurchaseController {
    public static final Companion Companion = new Companion();

    private PurchaseController() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void purchase(PurchaseRequest request, CacheCallback<PurchaseDetails> callback) {
            AsyncRunner.run(callback, context -> {
                JSONObject body = new JSONObject()
                        .put("orderId", request.ticket.orderId)
                        .put("origin", request.origin.name());
                return new PurchaseDetails(ApiClient.call(context, "Purchase/Repeat", body).getJSONObject("purchase"));
            });
        }
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The ticket server's answer to a placed order whose payment is pending: the order id and the URL
 * the ticket is fetched from once paid, and the card page that pays it (relative to the server).
 * JSON: {"orderId", "ticketUrl", "paymentUrl"}. The Bundle holds these as plain strings.
 */
public class OrderResponse {
    public final String orderId;
    public final String ticketUrl;
    public final String paymentUrl;

    public OrderResponse(String orderId, String ticketUrl, String paymentUrl) {
        this.orderId = orderId;
        this.ticketUrl = ticketUrl;
        this.paymentUrl = paymentUrl;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public OrderResponse(Bundle bundle) {
        this(bundle.getString("orderId"), bundle.getString("ticketUrl"), bundle.getString("paymentUrl"));
    }

    public static OrderResponse fromJson(JSONObject json) {
        return new OrderResponse(JsonBundles.string(json, "orderId"), JsonBundles.string(json, "ticketUrl"),
                JsonBundles.string(json, "paymentUrl"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("ticketUrl", ticketUrl);
        bundle.putString("paymentUrl", paymentUrl);
        return bundle;
    }
}

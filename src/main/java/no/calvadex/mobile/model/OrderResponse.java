package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The ticket server's answer to a placed order whose payment is pending: the order id and the URL
 * the ticket is fetched from once paid. JSON: {"orderId", "ticketUrl"}. The Bundle holds plain
 * "orderId" and "ticketUrl" strings.
 */
public class OrderResponse {
    public final String orderId;
    public final String ticketUrl;

    public OrderResponse(String orderId, String ticketUrl) {
        this.orderId = orderId;
        this.ticketUrl = ticketUrl;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public OrderResponse(Bundle bundle) {
        this(bundle.getString("orderId"), bundle.getString("ticketUrl"));
    }

    public static OrderResponse fromJson(JSONObject json) {
        return new OrderResponse(JsonBundles.string(json, "orderId"), JsonBundles.string(json, "ticketUrl"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("ticketUrl", ticketUrl);
        return bundle;
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A ticket bought elsewhere and waiting to be downloaded with its pickup code, as the ticket
 * server describes it. JSON: {"pickupCode", "ticket": {@link AbstractTicket}}; its Bundle holds
 * that JSON.
 */
public class PrePurchasedTicket {
    public final String pickupCode;
    public final AbstractTicket ticket;

    public PrePurchasedTicket(String pickupCode, AbstractTicket ticket) {
        this.pickupCode = pickupCode;
        this.ticket = ticket;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public PrePurchasedTicket(Bundle bundle) {
        this(JsonBundles.parse(bundle));
    }

    private PrePurchasedTicket(JSONObject json) {
        this(JsonBundles.string(json, "pickupCode"), AbstractTicket.fromJson(json.optJSONObject("ticket")));
    }

    public static PrePurchasedTicket fromJson(JSONObject json) {
        return new PrePurchasedTicket(json);
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(JsonBundles.object("pickupCode", pickupCode,
                "ticket", ticket == null ? null : ticket.toJson()));
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The ticket server's answer when a bought ticket is fetched: the ticket. JSON: {"ticket":
 * {@link AbstractTicket}}; its Bundle holds that JSON.
 */
public class FetchTicketResponse {
    public final AbstractTicket ticket;

    public FetchTicketResponse(AbstractTicket ticket) {
        this.ticket = ticket;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public FetchTicketResponse(Bundle bundle) {
        this(AbstractTicket.fromJson(JsonBundles.parse(bundle).optJSONObject("ticket")));
    }

    public static FetchTicketResponse fromJson(JSONObject json) {
        return new FetchTicketResponse(AbstractTicket.fromJson(json.optJSONObject("ticket")));
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(JsonBundles.object("ticket", ticket == null ? null : ticket.toJson()));
    }
}

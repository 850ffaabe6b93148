package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * Server-side details of a bought ticket: the URL the ticket is fetched, activated and updated at.
 * JSON: {"url": "..."}.
 */
public class TicketDetails {
    public final String url;

    public TicketDetails(String url) {
        this.url = url;
    }

    public static TicketDetails fromJson(JSONObject json) {
        return json == null ? null : new TicketDetails(JsonBundles.string(json, "url"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("url", url);
    }
}

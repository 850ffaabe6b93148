package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * What the user wrote about the paper ticket an additional ticket extends: the departure and
 * destination stop names and the via zone. JSON: {"departure", "destination", "via"}.
 */
public class TicketExtras {
    public String departure;
    public String destination;
    public String via;

    public static TicketExtras fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TicketExtras extras = new TicketExtras();
        extras.departure = JsonBundles.string(json, "departure");
        extras.destination = JsonBundles.string(json, "destination");
        extras.via = JsonBundles.string(json, "via");
        return extras;
    }

    public JSONObject toJson() {
        return JsonBundles.object("departure", departure, "destination", destination, "via", via);
    }
}

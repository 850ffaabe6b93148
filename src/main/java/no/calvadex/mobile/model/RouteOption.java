package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * One way to travel between two stops, as the ticket server lists it in {@link Routes}: a label to
 * show, the via name and via zone(s), the number of zones, and for season tickets the product sold
 * for it. Every option is read as a {@link RouteAlternative}, which offers all the accessors.
 * JSON: {"label", "name" (via name), "zone" (via zone), "zoneCount", "zones": [..], "product":
 * {@link SeasonTicketProduct}}.
 */
public class RouteOption {
    public String label;
    public String name;
    public String zone;
    public int zoneCount;
    /** The zones the route runs through, or null. */
    public String[] zoneList;
    /** The season ticket product for this route, or null. */
    public SeasonTicketProduct product;

    public String getLabel() {
        return label;
    }

    public JSONObject toJson() {
        return JsonBundles.object("label", label, "name", name, "zone", zone,
                "zoneCount", zoneCount, "zones", zoneList == null ? null : JsonBundles.array(zoneList),
                "product", product == null ? null : product.toJson());
    }
}

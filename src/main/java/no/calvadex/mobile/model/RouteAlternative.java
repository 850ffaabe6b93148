package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * One alternative of {@link Routes}, with the names the additional-ticket screens use: its via
 * name ({@link #getName()}) and via zone ({@link #getZones()} / {@link #getViaZone()}).
 */
public class RouteAlternative extends ZoneRoute {
    public String getName() {
        return name;
    }

    public String getZones() {
        return zone;
    }

    public String getViaZone() {
        return zone;
    }

    public static RouteAlternative fromJson(JSONObject json) {
        RouteAlternative route = new RouteAlternative();
        route.label = JsonBundles.string(json, "label");
        route.name = JsonBundles.string(json, "name");
        route.zone = JsonBundles.string(json, "zone");
        route.zoneCount = json.optInt("zoneCount");
        route.zoneList = JsonBundles.strings(json.optJSONArray("zones"));
        JSONObject product = json.optJSONObject("product");
        route.product = product == null ? null : SeasonTicketProduct.fromJson(product);
        return route;
    }
}

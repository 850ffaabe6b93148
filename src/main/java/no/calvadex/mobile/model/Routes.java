package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The routes the ticket server offers between two stops, and which one the user picked.
 * JSON: {"description", "selectedIndex" (-1 = none picked yet), "alternatives":
 * [{@link RouteOption}]}. Its Bundle holds that JSON.
 */
public class Routes {
    public String description;
    public int selectedIndex = -1;
    public RouteAlternative[] alternatives = new RouteAlternative[0];

    public Routes() {
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public Routes(Bundle bundle) {
        read(JsonBundles.parse(bundle));
    }

    public static Routes fromJson(JSONObject json) {
        Routes routes = new Routes();
        routes.read(json);
        return routes;
    }

    private void read(JSONObject json) {
        description = JsonBundles.string(json, "description");
        selectedIndex = json.optInt("selectedIndex", -1);
        JSONArray array = json.optJSONArray("alternatives");
        alternatives = new RouteAlternative[array == null ? 0 : array.length()];
        for (int i = 0; i < alternatives.length; i++) {
            alternatives[i] = RouteAlternative.fromJson(array.optJSONObject(i));
        }
    }

    public JSONObject toJson() {
        JSONArray array = new JSONArray();
        for (RouteAlternative alternative : alternatives) {
            array.put(alternative.toJson());
        }
        return JsonBundles.object("description", description, "selectedIndex", selectedIndex,
                "alternatives", array);
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(toJson());
    }

    /** The picked alternative, or null. */
    public RouteAlternative getSelected() {
        return selectedIndex >= 0 && selectedIndex < alternatives.length
                ? alternatives[selectedIndex] : null;
    }

    /** Same as {@link #getSelected()}. */
    public Route getCurrentRoute() {
        return getSelected();
    }

    /** The season ticket product of the picked alternative, or null. */
    public SeasonTicketProduct getSelectedProduct() {
        RouteAlternative selected = getSelected();
        return selected == null ? null : selected.product;
    }

    /** Whether there is more than one route (via different zones) to choose from. */
    public boolean hasAlternatives() {
        return alternatives.length > 1;
    }

    /** Same as {@link #hasAlternatives()}. */
    public boolean hasVia() {
        return hasAlternatives();
    }

    /** Same as {@link #hasAlternatives()}. */
    public boolean hasViaAlternatives() {
        return hasAlternatives();
    }
}

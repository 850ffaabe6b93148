/*
 * Carries the server's summary of an entered pickup code between JSON, its string form and a
 * Bundle. The JSON constructor reads each field leniently and fills an absent one with null, zero
 * or empty. The Bundle constructor parses the "json" text and passes the object on, and toBundle
 * writes toJson's text back under that key, so the two forms round-trip.
 */
package no.calvadex.mobile.model.pickup;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import no.calvadex.mobile.model.purchase.product.ProductSelection;
import no.calvadex.mobile.model.validity.Validity;

/**
 * What the server tells about an entered pickup code before it is used. Travels as a Bundle with
 * the JSON text under "json". JSON: {"name": "...", "zones": [names], "validity": {Validity},
 * "travelersText": "..." (optional), "travelers": [{"selection": {ProductSelection}, "count": n}],
 * "pickupCode": "...", "startTime": millis (optional)}.
 */
public class PickupCodeSummary {
    /** Traveller counts per product selection. */
    public static class Travelers {
        /**
         * Keys are ProductSelections, which compare by traveller type. Insertion order follows the
         * JSON array, so toJson writes the counts back in the order they were read.
         */
        public final Map<ProductSelection, Integer> counts = new LinkedHashMap<>();
    }

    public final String name;
    public final String[] zones;
    public final Validity validity;
    public final String travelersText;
    public final Travelers travelers = new Travelers();
    public final String pickupCode;
    public final Long startTime;

    public PickupCodeSummary(JSONObject json) {
        name = json.optString("name", null);
        JSONArray zoneArray = json.optJSONArray("zones");
        // With no "zones" array this gives a zero-length array rather than null, so callers can
        // loop over zones without a check.
        zones = new String[zoneArray == null ? 0 : zoneArray.length()];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = zoneArray.optString(i);
        }
        JSONObject validityJson = json.optJSONObject("validity");
        // A missing "validity" object still builds a Validity, from an empty object.
        validity = new Validity(validityJson == null ? new JSONObject() : validityJson);
        travelersText = json.optString("travelersText", null);
        JSONArray counts = json.optJSONArray("travelers");
        // The null test skips the loop when "travelers" is absent. Two entries with the same
        // traveller type share one key, so the later count replaces the earlier: adult 1 followed
        // by adult 3 leaves adult 3.
        for (int i = 0; counts != null && i < counts.length(); i++) {
            JSONObject entry = counts.optJSONObject(i);
            travelers.counts.put(ProductSelection.fromJson(entry.optJSONObject("selection")), entry.optInt("count"));
        }
        pickupCode = json.optString("pickupCode", null);
        // Boxed so that an absent "startTime" stays null rather than becoming 0. Putting that null
        // in toJson removes the key again.
        startTime = json.has("startTime") ? json.optLong("startTime") : null;
    }

    public PickupCodeSummary(Bundle bundle) {
        // A null bundle, or one without "json", gives a summary with null texts, no zones and no
        // travellers.
        this(parse(bundle == null ? null : bundle.getString("json")));
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            // Malformed text is reported as IllegalArgumentException, with the JSONException kept
            // as the cause.
            throw new IllegalArgumentException("Unreadable pickup code summary", e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray zoneArray = new JSONArray();
            for (String zone : zones) {
                zoneArray.put(zone);
            }
            JSONArray counts = new JSONArray();
            for (Map.Entry<ProductSelection, Integer> entry : travelers.counts.entrySet()) {
                counts.put(new JSONObject().put("selection", entry.getKey().toJson()).put("count", entry.getValue()));
            }
            json.put("name", name).put("zones", zoneArray).put("validity", validity.toJson())
                    .put("travelersText", travelersText).put("travelers", counts)
                    .put("pickupCode", pickupCode).put("startTime", startTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("json", toJson().toString());
        return bundle;
    }
}

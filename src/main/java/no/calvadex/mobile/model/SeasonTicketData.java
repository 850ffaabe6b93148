package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The season ticket price table and product descriptions from the ticket server ("mjd" data).
 * JSON: {"prices": [{"productId", "profileId", "zones", "period" (days), "price"}],
 * "descriptions": {key: text}}; its Bundle holds that JSON.
 */
public class SeasonTicketData {
    private final JSONObject json;

    public SeasonTicketData(JSONObject json) {
        this.json = json;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public SeasonTicketData(Bundle bundle) throws JSONException {
        this(JsonBundles.read(bundle));
    }

    public JSONObject toJson() {
        return json;
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(json);
    }

    /** The price of a product for a price profile, or null when there is none. */
    public Double getPrice(String productId, String profileId) {
        JSONArray prices = prices();
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.optJSONObject(i);
            if (price.optString("productId").equals(productId)
                    && price.optString("profileId").equals(profileId)) {
                return price.optDouble("price");
            }
        }
        return null;
    }

    /** The period in days of a product for a price profile, 0 when there is none. */
    public int getPeriod(String productId, String profileId) {
        JSONArray prices = prices();
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.optJSONObject(i);
            if (price.optString("productId").equals(productId)
                    && price.optString("profileId").equals(profileId)) {
                return price.optInt("period");
            }
        }
        return 0;
    }

    /** The price for the given number of zones and period in days, 0 when there is none. */
    public double getPrice(int zones, int period) {
        JSONArray prices = prices();
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.optJSONObject(i);
            if (price.optInt("zones") == zones && price.optInt("period") == period) {
                return price.optDouble("price");
            }
        }
        return 0;
    }

    /** The description text for a key, or null. */
    public String getDescription(String key) {
        JSONObject descriptions = json.optJSONObject("descriptions");
        return descriptions == null || key == null ? null : JsonBundles.string(descriptions, key);
    }

    private JSONArray prices() {
        JSONArray prices = json.optJSONArray("prices");
        return prices == null ? new JSONArray() : prices;
    }
}

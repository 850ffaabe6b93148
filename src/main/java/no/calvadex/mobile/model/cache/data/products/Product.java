package no.calvadex.mobile.model.cache.data.products;

import org.json.JSONObject;

/**
 * One purchasable product of a template (e.g. the adult 24-hour ticket): its id and whether it is
 * valid a fixed duration from activation or for a calendar period.
 * JSON: {"id": n, "variant": "DURATION" | "PERIOD"}.
 */
public class Product {
    /** How a product's validity is measured. */
    public enum Variant {
        DURATION, PERIOD;

        public boolean isFixedDuration() {
            return this == DURATION;
        }
    }

    public final int id;
    public final Variant variant;

    public Product(int id, Variant variant) {
        this.id = id;
        this.variant = variant;
    }

    public static Product fromJson(JSONObject json) {
        return json == null ? null
                : new Product(json.optInt("id"), Variant.valueOf(json.optString("variant", "DURATION")));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("variant", variant.name());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}

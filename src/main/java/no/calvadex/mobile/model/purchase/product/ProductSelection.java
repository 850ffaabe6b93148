package no.calvadex.mobile.model.purchase.product;

import org.json.JSONObject;

import no.calvadex.mobile.model.cache.data.products.TravellerType;

/**
 * One choosable line of a purchase: a traveller type. Used as the key of traveller-count maps, so
 * two selections of the same traveller type are equal. JSON: {"travellerType": {TravellerType}}.
 */
public class ProductSelection {
    public final TravellerType travellerType;

    public ProductSelection(TravellerType travellerType) {
        this.travellerType = travellerType;
    }

    public static ProductSelection fromJson(JSONObject json) {
        return new ProductSelection(TravellerType.fromJson(json.optJSONObject("travellerType")));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("travellerType", travellerType == null ? null : travellerType.toJson());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductSelection && java.util.Objects.equals(((ProductSelection) o).travellerType, travellerType);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(travellerType);
    }
}

/*
 * Converts one traveller type's season ticket products to and from JSON: fromJson builds a
 * ProductPrice for each entry of "prices", and toJson writes each one back through
 * ProductPrice.toJson, so the two methods round-trip the same shape.
 */
package no.calvadex.mobile.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The season ticket products for one traveller type, with a description.
 * JSON: {"travelerType": n, "description", "prices": [{@link ProductPrice}]}.
 */
public class ProductGroup {
    public int travelerType;
    public String description;
    public ProductPrice[] prices = new ProductPrice[0];

    public static ProductGroup fromJson(JSONObject json) {
        ProductGroup group = new ProductGroup();
        group.travelerType = json.optInt("travelerType");
        group.description = JsonBundles.string(json, "description");
        JSONArray prices = json.optJSONArray("prices");
        // A missing "prices" array yields an empty array rather than null, so the loop here and
        // toJson can run without null checks.
        group.prices = new ProductPrice[prices == null ? 0 : prices.length()];
        for (int i = 0; i < group.prices.length; i++) {
            group.prices[i] = ProductPrice.fromJson(prices.optJSONObject(i));
        }
        return group;
    }

    public JSONObject toJson() {
        JSONArray prices = new JSONArray();
        for (ProductPrice price : this.prices) {
            prices.put(price.toJson());
        }
        return JsonBundles.object("travelerType", travelerType, "description", description,
                "prices", prices);
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * One season ticket product on offer: the product and price-profile ids its price is looked up
 * by in {@link SeasonTicketData}, the key of its description there, and whether it is valid in
 * all zones. JSON: {"productId", "profileId", "descriptionKey", "validInAllZones"}; its Bundle
 * holds that JSON.
 */
public class ProductPrice {
    public String productId;
    public String profileId;
    public String descriptionKey;
    public boolean validInAllZones;

    public ProductPrice() {
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public ProductPrice(Bundle bundle) {
        read(JsonBundles.parse(bundle));
    }

    public static ProductPrice fromJson(JSONObject json) {
        ProductPrice price = new ProductPrice();
        price.read(json);
        return price;
    }

    private void read(JSONObject json) {
        productId = JsonBundles.string(json, "productId");
        profileId = JsonBundles.string(json, "profileId");
        descriptionKey = JsonBundles.string(json, "descriptionKey");
        validInAllZones = json.optBoolean("validInAllZones");
    }

    public JSONObject toJson() {
        return JsonBundles.object("productId", productId, "profileId", profileId,
                "descriptionKey", descriptionKey, "validInAllZones", validInAllZones);
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(toJson());
    }
}

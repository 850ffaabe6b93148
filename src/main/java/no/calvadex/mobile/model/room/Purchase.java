/*
 * Holds the fields shared by stored purchases and converts them between JSON and a Bundle.
 * Subclass constructors pass their JSON to the protected constructor and then read their own
 * fields from it, and their Bundle constructors get that JSON from jsonOf. Subclasses extend
 * toJson by adding to super.toJson(). Because toBundle calls the overridden toJson, the Bundle
 * carries every subclass field too.
 */
package no.calvadex.mobile.model.room;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.model.cache.data.products.Product;
import no.calvadex.mobile.model.cache.data.products.ProductTemplate;
import no.calvadex.mobile.model.zone.ZoneInfo;

/**
 * Common part of a stored purchase (a {@link Ticket} or a {@link PickupCodePurchase}), kept as
 * JSON in the database and in Bundles (JSON text under "json"). JSON fields:
 * "orderId", "productTemplate" {ProductTemplate}, "product" {Product}, "purchaseTime" (millis),
 * "price" (display text), "paymentMethod" (display text), "hasReceipt", "zones" [names],
 * "travellers" [{TicketItem}].
 * Java callers use getX() and the public fields, Kotlin callers the x() forms; both read the same values.
 */
public abstract class Purchase {
    public final String orderId;
    public final ProductTemplate productTemplate;
    public final Product product;
    public final long purchaseTime;
    public final String price;
    public final String paymentMethod;
    public final boolean hasReceipt;
    public final ZoneInfo zoneInfo;
    public final List<TicketItem> travellers;

    /**
     * Reads leniently: absent text fields become null, "purchaseTime" becomes 0 and "hasReceipt"
     * false, and an absent "travellers" array leaves the list empty.
     */
    protected Purchase(JSONObject json) {
        orderId = json.optString("orderId", null);
        productTemplate = ProductTemplate.fromJson(json.optJSONObject("productTemplate"));
        product = Product.fromJson(json.optJSONObject("product"));
        purchaseTime = json.optLong("purchaseTime");
        price = json.optString("price", null);
        paymentMethod = json.optString("paymentMethod", null);
        hasReceipt = json.optBoolean("hasReceipt");
        zoneInfo = ZoneInfo.fromJson(json.optJSONArray("zones"));
        travellers = new ArrayList<>();
        JSONArray items = json.optJSONArray("travellers");
        for (int i = 0; items != null && i < items.length(); i++) {
            travellers.add(TicketItem.fromJson(items.optJSONObject(i)));
        }
    }

    /** Reads the JSON a Bundle from {@link #toBundle()} carries. */
    protected static JSONObject jsonOf(Bundle bundle) {
        try {
            // A bundle without "json" reads as "{}", which gives a purchase with default fields.
            // Malformed text becomes IllegalArgumentException.
            return new JSONObject(bundle.getString("json", "{}"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable purchase bundle", e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray items = new JSONArray();
        for (TicketItem item : travellers) {
            items.put(item.toJson());
        }
        try {
            // A null productTemplate or product is put as null, which removes the key, so the key
            // is absent from the output.
            json.put("orderId", orderId)
                    .put("productTemplate", productTemplate == null ? null : productTemplate.toJson())
                    .put("product", product == null ? null : product.toJson())
                    .put("purchaseTime", purchaseTime)
                    .put("price", price)
                    .put("paymentMethod", paymentMethod)
                    .put("hasReceipt", hasReceipt)
                    .put("zones", zoneInfo.toJson())
                    .put("travellers", items);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * This text is what jsonOf reads back, so Ticket and PickupCodePurchase rebuild from this
     * Bundle through their Bundle constructors.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("json", toJson().toString());
        return bundle;
    }

    public ProductTemplate getProductTemplate() {
        return productTemplate;
    }

    public ProductTemplate productTemplate() {
        return productTemplate;
    }

    public int getProductId() {
        // 0 stands for no product, as for a purchase stored without "product".
        return product == null ? 0 : product.id;
    }

    public int productId() {
        return getProductId();
    }

    public ZoneInfo getZoneInfo() {
        return zoneInfo;
    }

    /**
     * Returns the list itself, not a copy. Changes made through it change this purchase and what
     * toJson writes next.
     */
    public List<TicketItem> getTravellers() {
        return travellers;
    }

    public CharSequence price() {
        return price;
    }

    public CharSequence paymentMethod() {
        return paymentMethod;
    }

    public String orderId() {
        return orderId;
    }

    public boolean hasReceipt() {
        return hasReceipt;
    }

    public long purchaseTime() {
        return purchaseTime;
    }
}

package no.calvadex.mobile.model.room;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.model.purchase.Purchasable;
import no.calvadex.mobile.model.validity.ValidityState;

/**
 * A stored ticket. Besides the {@link Purchase} fields its JSON has "productName" (else the
 * "product"'s "name", as a server ticket carries it), "validFrom" and
 * "validTo" (millis; validTo 0 = no end) and "details" (the server's ticket details object, kept
 * as sent). In an Intent it travels as {@link #toBundle()} under {@link #getExtraKey()}.
 */
public class Ticket extends Purchase implements Purchasable {
    public final String productName;
    public final long validFrom;
    public final long validTo;
    private final JSONObject details;

    public Ticket(JSONObject json) {
        super(json);
        JSONObject product = json.optJSONObject("product");
        productName = json.optString("productName", product == null ? null : product.optString("name", null));
        validFrom = json.optLong("validFrom");
        validTo = json.optLong("validTo");
        details = json.optJSONObject("details");
    }

    public Ticket(Bundle bundle) {
        this(jsonOf(bundle));
    }

    public static Ticket fromJson(JSONObject json) {
        return new Ticket(json);
    }

    public static String getExtraKey() {
        return "Ticket";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("productName", productName).put("validFrom", validFrom).put("validTo", validTo)
                    .put("details", details);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public JSONObject getDetails() {
        return details;
    }

    public CharSequence productName() {
        return productName;
    }

    public long validFrom() {
        return validFrom;
    }

    public long validTo() {
        return validTo;
    }

    @Override
    public ValidityState validityState(long now) {
        return ValidityState.at(now, validFrom, validTo);
    }
}

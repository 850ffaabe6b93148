package no.calvadex.mobile.model.room;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.model.status.PurchaseStatus;
import no.calvadex.mobile.model.validity.ValidityLabel;

/**
 * A stored pickup code: a purchase for someone else, who enters the code to fetch the ticket.
 * Besides the {@link Purchase} fields its JSON has "id" (server id), "pickupCode", "pickupUrl",
 * "status" (a {@link PurchaseStatus} name) and "title". In an Intent it travels as
 * {@link #bundle()} under {@link #key()}.
 */
public class PickupCodePurchase extends Purchase {
    /** The code's own record from the server. */
    public static class Raw {
        public final long id;
        public final String pickupCode;
        public final String pickupUrl;

        Raw(long id, String pickupCode, String pickupUrl) {
            this.id = id;
            this.pickupCode = pickupCode;
            this.pickupUrl = pickupUrl;
        }
    }

    /** The zone line of a pickup code: a label resource and the zone names. */
    public static class ZoneDisplay {
        public final int label;
        private final CharSequence value;

        ZoneDisplay(int label, CharSequence value) {
            this.label = label;
            this.value = value;
        }

        public CharSequence value() {
            return value;
        }
    }

    public final Raw raw;
    private final PurchaseStatus status;
    private final String title;

    public PickupCodePurchase(JSONObject json) {
        super(json);
        raw = new Raw(json.optLong("id"), json.optString("pickupCode", null), json.optString("pickupUrl", null));
        status = PurchaseStatus.valueOf(json.optString("status", PurchaseStatus.UNUSED.name()));
        title = json.optString("title", null);
    }

    public PickupCodePurchase(Bundle bundle) {
        this(jsonOf(bundle));
    }

    public static PickupCodePurchase fromJson(JSONObject json) {
        return new PickupCodePurchase(json);
    }

    public static String key() {
        return "PickupCodePurchase";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("id", raw.id).put("pickupCode", raw.pickupCode).put("pickupUrl", raw.pickupUrl)
                    .put("status", status.name()).put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Bundle bundle() {
        return toBundle();
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public PurchaseStatus status() {
        return status;
    }

    public String title() {
        return title;
    }

    /** The traveller lines ("2 adults") joined by {@code separator}. */
    public CharSequence getPassengers(String separator) {
        StringBuilder text = new StringBuilder();
        for (TicketItem item : travellers) {
            text.append(text.length() == 0 ? "" : separator).append(item);
        }
        return text;
    }

    /** The zone label for the number of zones and the zone names (one per line when {@code multiLine}). */
    public ZoneDisplay zone(Context context, boolean multiLine) {
        return new ZoneDisplay(ValidityLabel.VALID_IN.forCount(zoneInfo.names.length), zoneInfo.describe(multiLine, 0));
    }
}

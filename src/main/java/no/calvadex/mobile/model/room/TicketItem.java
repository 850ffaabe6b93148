/*
 * Holds one traveller line and converts it to and from JSON. toString gives the text that
 * PickupCodePurchase.getPassengers joins into its passenger list.
 */
package no.calvadex.mobile.model.room;

import org.json.JSONObject;

import no.calvadex.mobile.model.cache.data.products.TravellerType;

/**
 * One traveller line of a stored purchase: how many travellers of which type.
 * JSON: {"count": n, "travellerType": {TravellerType}}.
 */
public class TicketItem {
    private final int count;
    private final TravellerType travellerType;

    public TicketItem(int count, TravellerType travellerType) {
        this.count = count;
        this.travellerType = travellerType;
    }

    public static TicketItem fromJson(JSONObject json) {
        // A missing "count" reads as 0.
        return new TicketItem(json.optInt("count"), TravellerType.fromJson(json.optJSONObject("travellerType")));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null traveller type is put as null, which leaves the key out.
            json.put("count", count).put("travellerType", travellerType == null ? null : travellerType.toJson());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public int getCount() {
        return count;
    }

    public TravellerType getTravellerType() {
        return travellerType;
    }

    /** "count name", e.g. "2 adults". */
    @Override
    public String toString() {
        // The count is passed to displayName along with false. With no traveller type, string
        // concatenation gives text such as "2 null".
        return count + " " + (travellerType == null ? null : travellerType.displayName(false, count));
    }
}

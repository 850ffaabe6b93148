package no.calvadex.mobile.model.cache.data.products;

import org.json.JSONObject;

/**
 * A traveller type from the product cache (adult, child, ...): id and its name in singular and
 * plural. JSON: {"id": n, "name": "adult", "plural": "adults"}.
 */
public class TravellerType {
    public final int id;
    public final String name;
    public final String plural;

    public TravellerType(int id, String name, String plural) {
        this.id = id;
        this.name = name;
        this.plural = plural;
    }

    public static TravellerType fromJson(JSONObject json) {
        return json == null ? null
                : new TravellerType(json.optInt("id"), json.optString("name"), json.optString("plural"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("name", name).put("plural", plural);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The name for {@code count} travellers (singular for 1), with a capital first letter if asked. */
    public String displayName(boolean capitalized, int count) {
        String text = count == 1 ? name : plural;
        if (capitalized && text != null && !text.isEmpty()) {
            text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TravellerType && ((TravellerType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

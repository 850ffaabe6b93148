package no.calvadex.mobile.model.cache.data.products;

import android.content.Context;
import android.text.format.DateFormat;

import org.json.JSONObject;

/**
 * A product template from the product cache (single ticket, 24-hour ticket, ...): id, name,
 * description and the time it is withdrawn (0 = never).
 * JSON: {"id": n, "name": "...", "desc": "...", "deactivationTime": millis}.
 * Java reads {@link #getName()}, Kotlin calls {@code name()}; both give the name.
 */
public class ProductTemplate {
    public final int id;
    public final String name;
    public final String desc;
    public final long deactivationTime;

    public ProductTemplate(int id, String name, String desc, long deactivationTime) {
        this.id = id;
        this.name = name;
        this.desc = desc == null ? "" : desc;
        this.deactivationTime = deactivationTime;
    }

    public static ProductTemplate fromJson(JSONObject json) {
        return json == null ? null : new ProductTemplate(json.optInt("id"), json.optString("name", null),
                json.optString("desc", ""), json.optLong("deactivationTime"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("name", name).put("desc", desc).put("deactivationTime", deactivationTime);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public String name() {
        return name;
    }

    public boolean isDeactivated() {
        return deactivationTime != 0 && System.currentTimeMillis() >= deactivationTime;
    }

    public boolean isDeactivatedSoon() {
        return deactivationTime != 0 && System.currentTimeMillis() < deactivationTime;
    }

    /** The withdrawal date in the device's date format. */
    public String deactivationDate(Context context) {
        return DateFormat.getDateFormat(context).format(deactivationTime);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductTemplate && ((ProductTemplate) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

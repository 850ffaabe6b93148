package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The zones between a departure and a destination stop, as the ticket server counts them.
 * JSON: {"zoneCount": n}; its Bundle holds that JSON.
 */
public class ZonesFromTo {
    public int zoneCount;

    public ZonesFromTo(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public ZonesFromTo(Bundle bundle) {
        this(JsonBundles.parse(bundle).optInt("zoneCount"));
    }

    public static ZonesFromTo fromJson(JSONObject json) {
        return new ZonesFromTo(json.optInt("zoneCount"));
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(JsonBundles.object("zoneCount", zoneCount));
    }
}

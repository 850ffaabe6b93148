package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Another install of the app whose tickets are backed up on the ticket server: its id, display
 * name, instance name and the time of its last backup (epoch millis).
 * JSON: {"id", "name", "instanceName", "backupTime"}; the Bundle holds the same keys.
 */
public class CloudDevice {
    public final String id;
    public final String name;
    public final String instanceName;
    public final long backupTime;

    public CloudDevice(String id, String name, String instanceName, long backupTime) {
        this.id = id;
        this.name = name;
        this.instanceName = instanceName;
        this.backupTime = backupTime;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public CloudDevice(Bundle bundle) {
        this(bundle.getString("id"), bundle.getString("name"), bundle.getString("instanceName"),
                bundle.getLong("backupTime"));
    }

    public static CloudDevice fromJson(JSONObject json) {
        return new CloudDevice(JsonBundles.string(json, "id"), JsonBundles.string(json, "name"),
                JsonBundles.string(json, "instanceName"), json.optLong("backupTime"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("id", id, "name", name, "instanceName", instanceName,
                "backupTime", backupTime);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("instanceName", instanceName);
        bundle.putLong("backupTime", backupTime);
        return bundle;
    }
}

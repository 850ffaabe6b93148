package no.calvadex.mobile.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backed-up installs the ticket server lists for this user, keyed by device id, with the time
 * the list was fetched. JSON: {"fetchTime" (epoch millis), "devices": [{@link CloudDevice}]}.
 */
public class CloudDeviceList {
    /** How long a fetched list is used before it must be fetched again. */
    public static final long MAX_AGE_MILLIS = 24L * 60 * 60 * 1000;

    public final Map<String, CloudDevice> devices = new LinkedHashMap<>();
    public long fetchTime;

    /** Whether the list was fetched recently enough to be shown without asking the server. */
    public boolean isValid(Context context) {
        long age = System.currentTimeMillis() - fetchTime;
        return fetchTime > 0 && age >= 0 && age < MAX_AGE_MILLIS;
    }

    public static CloudDeviceList fromJson(JSONObject json) {
        CloudDeviceList list = new CloudDeviceList();
        list.fetchTime = json.optLong("fetchTime");
        JSONArray array = json.optJSONArray("devices");
        for (int i = 0; array != null && i < array.length(); i++) {
            CloudDevice device = CloudDevice.fromJson(array.optJSONObject(i));
            list.devices.put(device.id, device);
        }
        return list;
    }

    public JSONObject toJson() {
        JSONArray array = new JSONArray();
        for (CloudDevice device : devices.values()) {
            array.put(device.toJson());
        }
        return JsonBundles.object("fetchTime", fetchTime, "devices", array);
    }
}

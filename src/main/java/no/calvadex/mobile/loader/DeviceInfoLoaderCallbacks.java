/*
 * Turns a map of cloud devices into a "Backup/Info" request whose body lists the map's keys, and
 * turns the answer's "devices" array into CloudDevice objects; ServerCallbacks runs the request
 * and calls onResult on the main thread.
 */
package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.calvadex.mobile.model.CloudDevice;

/**
 * Asks the ticket server which of the given cloud devices (by id) still have a backup
 * ("Backup/Info") and hands the server's current entries (null on failure) to the listener.
 */
public class DeviceInfoLoaderCallbacks extends ServerCallbacks {

    private final LoadListener<List<CloudDevice>> listener;
    private final Map<String, CloudDevice> devicesById;

    public DeviceInfoLoaderCallbacks(DeviceInfoLoader loader, Context context, LoaderManager loaderManager,
                                     LoadListener<List<CloudDevice>> listener, Map<String, CloudDevice> devicesById) {
        super(context);
        this.listener = listener;
        this.devicesById = devicesById;
    }

    @Override
    protected String requestName() {
        return "Backup/Info";
    }

    @Override
    protected JSONObject requestBody(Bundle args) throws Exception {
        // Only the map's keys are sent: a map keyed "a1" and "b2" gives {"ids":["a1","b2"]}, and
        // an empty map sends an empty array.
        return new JSONObject().put("ids", new JSONArray(devicesById.keySet()));
    }

    @Override
    protected void onResult(JSONObject answer, Exception error) {
        // A failed answer and its exception both become a null list for the listener.
        listener.onLoaded(answer == null ? null : devices(answer));
    }

    /**
     * Package-visible and static so DeviceListRequest parses its answer the same way; a missing
     * "devices" array yields an empty list, not null.
     */
    static List<CloudDevice> devices(JSONObject answer) {
        List<CloudDevice> devices = new ArrayList<>();
        JSONArray array = answer.optJSONArray("devices");
        for (int i = 0; array != null && i < array.length(); i++) {
            devices.add(CloudDevice.fromJson(array.optJSONObject(i)));
        }
        return devices;
    }
}

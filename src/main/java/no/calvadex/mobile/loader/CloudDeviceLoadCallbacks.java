package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

import no.calvadex.mobile.model.CloudDeviceList;
import no.calvadex.mobile.storage.cloud.CloudDeviceStoreHolder;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.util.ValueCipherV2;

/**
 * Asks the ticket server for this install's cloud device ("Device/Cloud", naming the device and
 * its instance name), keeps the instance name the server gives and the other installs' backups
 * it lists ("devices", stored with their fetch time), and hands the id (null on failure) to the
 * listener.
 */
public class CloudDeviceLoadCallbacks extends ServerCallbacks {

    private final LoadListener<String> listener;

    public CloudDeviceLoadCallbacks(CloudDeviceLoader loader, Context context, LoaderManager loaderManager,
                                    LoadListener<String> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String requestName() {
        return "Device/Cloud";
    }

    @Override
    protected JSONObject requestBody(Bundle args) throws Exception {
        return new JSONObject().put("device", ValueCipherV2.phoneIdentifier(context))
                .put("instanceName", PreferenceReader.Companion.getInstanceName(context));
    }

    @Override
    protected void onResult(JSONObject answer, Exception error) {
        if (answer != null) {
            PreferenceReader.Companion.getPreferences(context).edit()
                    .putString(PreferenceReader.INSTANCE_NAME_KEY, answer.optString("instanceName")).apply();
            CloudDeviceList devices = CloudDeviceList.fromJson(answer);
            devices.fetchTime = System.currentTimeMillis();
            CloudDeviceStoreHolder.Companion.writeDeviceList(context, devices);
        }
        listener.onLoaded(answer == null ? null : answer.optString("id", null));
    }
}

package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

/**
 * Asks the ticket server for this install's cloud device ("Device/Cloud") and hands its id
 * (null on failure) to the listener.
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
    protected void onResult(JSONObject answer, Exception error) {
        listener.onLoaded(answer == null ? null : answer.optString("id", null));
    }
}

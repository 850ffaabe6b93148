/*
 * Runs a "Backup/List" request through ServerCallbacks and reports its lifecycle to a
 * ServerRequest: onStart when the loader is created, then onFinish followed by exactly one of
 * onSuccess, onError or onOffline when the answer arrives on the main thread.
 */
package no.calvadex.mobile.loader;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import no.calvadex.mobile.error.ErrorInfo;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.server.request.callback.ServerRequest;
import no.calvadex.mobile.util.network.NetworkChecker;

/**
 * Checks the given backups (by instance name) with the ticket server ("Backup/List") and hands the
 * list of those that can be restored to the request's onSuccess; a server error arrives as an
 * {@link ErrorInfo} with the server's code.
 */
public class DeviceListRequest extends ServerCallbacks {

    private final ServerRequest request;
    private final Map<String, CloudDevice> devicesByInstanceName;

    public DeviceListRequest(Fragment fragment, ServerRequest request, Map<String, CloudDevice> devicesByInstanceName) {
        super(fragment.requireContext());
        this.request = request;
        this.devicesByInstanceName = devicesByInstanceName;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        request.onStart();
        return super.onCreateLoader(id, args);
    }

    @Override
    protected String requestName() {
        return "Backup/List";
    }

    @Override
    protected JSONObject requestBody(Bundle args) throws Exception {
        // Keys "x" and "y" give {"instanceNames":["x","y"]}; the map's values are not sent.
        return new JSONObject().put("instanceNames", new JSONArray(devicesByInstanceName.keySet()));
    }

    @Override
    protected void onResult(JSONObject answer, Exception error) {
        // onFinish comes before the result call, so the request's loading state ends before it
        // sees the data or the error.
        request.onFinish();
        if (answer != null) {
            request.onSuccess(DeviceInfoLoaderCallbacks.devices(answer));
        } else if (error instanceof ServerException) {
            request.onError(new ErrorInfo(error, ((ServerException) error).code));
        } else if (!NetworkChecker.isConnected(context)) {
            request.onOffline();
        } else {
            // Every other failure ends here, including a null answer with no exception; an
            // existing ServiceError is passed on unchanged, anything else is wrapped.
            request.onError(error instanceof ServiceError ? (ServiceError) error : new ServiceError("Backup list failed", error));
        }
    }
}

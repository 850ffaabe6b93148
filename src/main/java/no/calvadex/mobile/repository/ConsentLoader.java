package no.calvadex.mobile.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.ConsentStatus;
import no.calvadex.mobile.model.DataResult;
import no.calvadex.mobile.request.data.callback.DataCallback;

/**
 * Loads the user's consent status from the ticket server ("Consent/Status") in the background
 * and hands it (a ConsentStatus) to the callback on the main thread. Without refresh, the last
 * loaded status is given when there is one.
 */
public final class ConsentLoader {
    private static ConsentStatus last;

    private ConsentLoader() {
    }

    public static void load(Fragment fragment, boolean refresh, DataCallback callback) {
        if (!refresh && last != null) {
            callback.onResult(new DataResult<>(last));
            return;
        }
        Context context = fragment.requireContext().getApplicationContext();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return ConsentStatus.fromJson(ApiClient.call(context, "Consent/Status", null));
                } catch (ServiceError e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof ServiceError) {
                    callback.onError((ServiceError) result);
                } else {
                    last = (ConsentStatus) result;
                    callback.onResult(new DataResult<>(last));
                }
            }
        }.execute();
    }
}

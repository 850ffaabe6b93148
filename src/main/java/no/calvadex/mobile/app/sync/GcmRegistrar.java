package no.calvadex.mobile.app.sync;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.CloudDeviceLoader;
import no.calvadex.mobile.error.ServiceError;

/**
 * Registers this install for push messages: fetches the push token, keeps it in the default
 * preferences ("gcmToken") and registers it with the ticket server ("Push/Register"). A failed
 * fetch or registration is left for the next token refresh. Call it off the main thread.
 */
public final class GcmRegistrar {
    static final String SENDER_ID = "calvadex-tickets";

    private GcmRegistrar() {
    }

    public static void register(Context context) {
        try {
            String token = InstanceID.getInstance(context).getToken(SENDER_ID, "GCM");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcmToken", token).apply();
            ApiClient.call(context, "Push/Register", new JSONObject()
                    .put("device", CloudDeviceLoader.load(context)).put("token", token));
        } catch (java.io.IOException | ServiceError | JSONException e) {
            // Retried on the next token refresh.
        }
    }
}

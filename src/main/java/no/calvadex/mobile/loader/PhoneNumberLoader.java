/*
 * Runs the "Phone/Number" call through AsyncRunner and hands the parsed data, or the error, to a
 * DataCallback wrapped by RequestAdapter.
 */
package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.api.callback.panel.DataCallback;
import no.calvadex.mobile.model.PhoneRegistrationData;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Loads the phone number registered for this install ("Phone/Number") as
 * {@link PhoneRegistrationData}.
 */
public final class PhoneNumberLoader {

    private PhoneNumberLoader() {
    }

    public static void load(Fragment fragment, boolean refresh, DataCallback callback) {
        Context context = fragment.requireContext();
        // The lambda sends the call with no body and builds PhoneRegistrationData from the answer;
        // the fragment is used only for its context.
        AsyncRunner.run(context, new RequestAdapter(context, callback),
                ctx -> PhoneRegistrationData.fromJson(ApiClient.call(ctx, "Phone/Number", null)));
    }
}

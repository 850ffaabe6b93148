/*
 * Listener for a reload of the additional-ticket data; when the reload finishes, it asks
 * ConfirmAdditionalTicketFragment to load its prices again.
 */
package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;

/**
 * After the additional-ticket data is reloaded, loads the prices again.
 */
public class AdditionalTicketDataCallback implements LoadListener<JSONObject> {
    private final ConfirmAdditionalTicketFragment fragment;

    public AdditionalTicketDataCallback(ConfirmAdditionalTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // Does nothing while the fragment has no view, such as after that view was destroyed; the
        // loaded result itself is never read.
        if (fragment.getView() != null) {
            fragment.loadPrices();
        }
    }
}

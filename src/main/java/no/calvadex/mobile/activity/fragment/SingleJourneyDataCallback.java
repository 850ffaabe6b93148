/*
 * Listens for the reload of single-journey data, ignores the loaded object and only triggers a
 * price update on the confirm screen.
 */
package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;

/**
 * After the single-journey data is reloaded, loads the prices again.
 */
public class SingleJourneyDataCallback implements LoadListener<JSONObject> {
    private final ConfirmSingleJourneyTicketFragment fragment;

    public SingleJourneyDataCallback(ConfirmSingleJourneyTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // A reload that ends after the view is destroyed does nothing, while a null result with a
        // live view still triggers the update.
        if (fragment.getView() != null) {
            fragment.onUpdatePrices();
        }
    }
}

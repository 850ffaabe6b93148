/*
 * Turns a loaded price list into the confirm screen's prices by writing the fragment's prices
 * field directly, then asks the fragment to draw them.
 */
package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.AbstractTicketPrices;
import no.calvadex.mobile.model.Pricelist;

/**
 * Shows the loaded additional-ticket prices on the confirm screen.
 */
public class AdditionalTicketPricesCallback implements LoadListener<JSONObject> {
    private final ConfirmAdditionalTicketFragment fragment;

    public AdditionalTicketPricesCallback(ConfirmAdditionalTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // A failed load (null) or a screen whose view is gone is ignored, because showPrices needs
        // the live root view.
        if (result == null || fragment.getView() == null) {
            return;
        }
        fragment.prices = new AbstractTicketPrices(Pricelist.fromJson(result));
        fragment.showPrices(fragment.getView());
    }
}

/*
 * Turns a loaded price list into SingleJourneyPrices, stores it on the confirm fragment, then
 * shows it and refreshes the payment view, in that order.
 */
package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.Pricelist;
import no.calvadex.mobile.model.SingleJourneyPrices;

/**
 * Shows the loaded single-journey prices on the confirm screen.
 */
public class SingleJourneyPricesCallback implements LoadListener<JSONObject> {
    private final ConfirmSingleJourneyTicketFragment fragment;

    public SingleJourneyPricesCallback(ConfirmSingleJourneyTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // A failed load (null) or one finishing after the view is destroyed leaves the previously
        // stored prices untouched.
        if (result == null || fragment.getView() == null) {
            return;
        }
        fragment.prices = new SingleJourneyPrices(Pricelist.fromJson(result));
        fragment.view.showPrices(fragment.prices);
        fragment.updatePaymentView(fragment.getView());
    }
}

/*
 * Receives the price list JSON for the travellers step and wraps it as the fragment's ticket
 * prices. It then refreshes the price text, and the next button after it, in that order.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.AbstractTicketPrices;
import no.calvadex.mobile.model.Pricelist;

/**
 * Shows the loaded prices on the additional ticket's travellers step.
 */
public class PriceLoadCallback implements LoadListener<JSONObject> {
    private final TicketMachineAdditionalTicketTravelersFragment fragment;
    private final View rootView;

    public PriceLoadCallback(TicketMachineAdditionalTicketTravelersFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // A null result, or a fragment whose view is already gone, leaves the previous prices in
        // place, so no view is touched after it has been destroyed.
        if (result == null || fragment.getView() == null) {
            return;
        }
        fragment.ticketPrices = new AbstractTicketPrices(Pricelist.fromJson(result));
        fragment.updatePriceDisplay();
        fragment.updateNextButton(rootView);
    }
}

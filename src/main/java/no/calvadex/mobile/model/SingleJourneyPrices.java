package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONException;

/**
 * The prices of single-journey tickets; the same Bundle form as {@link AbstractTicketPrices}.
 */
public class SingleJourneyPrices extends AbstractTicketPrices {
    public SingleJourneyPrices(Pricelist pricelist) {
        super(pricelist);
    }

    public SingleJourneyPrices(Bundle bundle) throws JSONException {
        super(bundle);
    }

    public double getPrice(SingleJourneyTicket ticket) {
        return getPrice(ticket.getTicketCounts(), ticket.getNumberOfZones());
    }
}

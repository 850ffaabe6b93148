/*
 * Adds to the shared ticket view the single-journey price from a price table and a line with the
 * number of zones.
 */
package no.calvadex.mobile.view.ticket;

import android.app.Activity;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.SingleJourneyPrices;
import no.calvadex.mobile.model.SingleJourneyTicket;

/**
 * Ticket view of a single-journey ticket: its number of zones and, once loaded, its price.
 */
public class SingleJourneyView extends TicketViewFactory {

    private final SingleJourneyTicket single;

    public SingleJourneyView(SingleJourneyTicket ticket, Activity activity) {
        super(ticket, activity);
        this.single = ticket;
    }

    public void showPrices(SingleJourneyPrices prices) {
        // This has no visible effect before inflate, because setText returns while root is null.
        setPrice(prices.getPrice(single));
    }

    @Override
    protected int defaultName() {
        return R.string.tv_single_journey;
    }

    @Override
    protected String zonesText() {
        // A count of zero or less gives null, so the zones line stays hidden.
        return single.numberOfZones <= 0 ? null : activity.getString(R.string.tv_zones, single.numberOfZones);
    }
}

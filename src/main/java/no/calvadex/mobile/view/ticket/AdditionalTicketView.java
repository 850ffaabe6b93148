/*
 * Adds to the shared ticket view the additional ticket's price, looked up in a price table, and
 * its zone line.
 */
package no.calvadex.mobile.view.ticket;

import android.app.Activity;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.AbstractTicketPrices;
import no.calvadex.mobile.model.AdditionalTicket;

/**
 * Ticket view of an additional ticket: the zones it adds and, once loaded, its price.
 */
public class AdditionalTicketView extends TicketViewFactory {

    private final AdditionalTicket additional;

    public AdditionalTicketView(AdditionalTicket ticket, Activity activity) {
        super(ticket, activity);
        this.additional = ticket;
    }

    public void showPrices(AbstractTicketPrices prices) {
        setPrice(prices.getPrice(additional));
    }

    @Override
    protected int defaultName() {
        return R.string.tv_additional;
    }

    @Override
    protected String zonesText() {
        String[] zones = additional.getZones();
        // Named zones win over the count: {"1", "2"} gives "1, 2". With no names, a zoneCount of 0
        // or less gives null, which the base setText turns into a hidden line.
        if (zones != null && zones.length > 0) {
            return String.join(", ", zones);
        }
        return additional.zoneCount <= 0 ? null : activity.getString(R.string.tv_zones, additional.zoneCount);
    }
}

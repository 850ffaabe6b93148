package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONException;

/**
 * The prices a ticket is bought at: a {@link Pricelist} applied to a ticket's travellers and
 * zones. Its Bundle holds the price list's JSON.
 */
public class AbstractTicketPrices {
    public final Pricelist pricelist;

    public AbstractTicketPrices(Pricelist pricelist) {
        this.pricelist = pricelist;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public AbstractTicketPrices(Bundle bundle) throws JSONException {
        this(Pricelist.fromJson(JsonBundles.read(bundle)));
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(pricelist.toJson());
    }

    /** The total for the given travellers over the given number of zones. */
    public double getPrice(TicketCounts travelers, int zones) {
        return travelers.getCount(TicketCounts.ADULTS) * pricelist.price(TicketCounts.ADULTS, zones)
                + travelers.getCount(TicketCounts.CHILDREN) * pricelist.price(TicketCounts.CHILDREN, zones);
    }

    public double getPrice(AdditionalTicket ticket) {
        return getPrice(ticket.getTravelerCounts(), ticket.zoneCount);
    }

    /** Same as {@link #getPrice(AdditionalTicket)}. */
    public double getTotalPrice(AdditionalTicket ticket) {
        return getPrice(ticket);
    }
}

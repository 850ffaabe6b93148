package no.calvadex.mobile.view.ticket;

import android.app.Activity;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SeasonTicketData;

/**
 * Ticket view of a season ticket: its zone range, period and the price from the season data.
 */
public class SeasonTicketView extends TicketViewFactory {

    private final SeasonTicket season;

    public SeasonTicketView(SeasonTicket ticket, Activity activity) {
        super(ticket, activity);
        this.season = ticket;
    }

    /**
     * Shows the period and, when showPrice, the price for the ticket's zones and period.
     *
     * @throws IllegalArgumentException when the data has no price for this ticket (product
     *                                  not available)
     */
    public void setSeasonTicketData(SeasonTicketData data, boolean showPrice) {
        double price = data.getPrice(season.zones, season.period);
        if (price <= 0) {
            throw new IllegalArgumentException("No price for " + season.zones + " zones, " + season.period + " days");
        }
        setText(R.id.ticket_valid_txt, activity.getString(R.string.tv_period_days, season.period));
        if (showPrice) {
            setPrice(price);
        }
    }

    @Override
    protected int defaultName() {
        return R.string.tv_season;
    }

    @Override
    protected String zonesText() {
        if (season.fromZone == null) {
            return season.zones <= 0 ? null : activity.getString(R.string.tv_zones, season.zones);
        }
        return activity.getString(R.string.tv_zone_range, season.fromZone,
                season.toZone != null ? season.toZone : season.fromZone);
    }
}

/*
 * Builds one confirm-screen ticket view. create picks a subclass by the ticket's runtime type, and
 * inflate fills the shared layout; subclasses override defaultName and zonesText and later call
 * setPrice. Every write goes through setText, which does nothing until inflate sets root and hides
 * any line whose text is null, so calls must come after inflate to show.
 */
package no.calvadex.mobile.view.ticket;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.model.TicketCounts;

/**
 * Shows a ticket's data (name, zones, travellers, validity and price) on the confirm screens.
 * create() picks the view for the ticket's kind; subclasses add what their kind shows.
 */
public class TicketViewFactory {

    protected final AbstractTicket ticket;
    protected final Activity activity;
    protected ViewGroup root;

    protected TicketViewFactory(AbstractTicket ticket, Activity activity) {
        this.ticket = ticket;
        this.activity = activity;
    }

    public static TicketViewFactory create(AbstractTicket ticket, Activity activity) {
        // The checks run in this order and the first match wins. A ticket of none of these kinds
        // gets the base view with no zones line.
        if (ticket instanceof SingleJourneyTicket) {
            return new SingleJourneyView((SingleJourneyTicket) ticket, activity);
        }
        if (ticket instanceof SeasonTicket) {
            return new SeasonTicketView((SeasonTicket) ticket, activity);
        }
        if (ticket instanceof AdditionalTicket) {
            return new AdditionalTicketView((AdditionalTicket) ticket, activity);
        }
        return new TicketViewFactory(ticket, activity);
    }

    /** Inflates the ticket view (not attached to the container) and fills in the ticket. */
    public ViewGroup inflate(ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // adds the view.
        root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ticket_view, container, false);
        String name = ticket.product != null ? ticket.product.getName() : null;
        // The kind's default string is used when the ticket has no product or the product has no
        // name.
        setText(R.id.ticket_name_txt, name != null ? name : activity.getString(defaultName()));
        TicketCounts travelers = ticket.travelers;
        setText(R.id.ticket_travelers_txt, travelers == null ? null : activity.getString(R.string.tv_travelers,
                travelers.getCount(TicketCounts.ADULTS), travelers.getCount(TicketCounts.CHILDREN)));
        // A validTo of 0 hides the validity line; validFrom is not checked and is formatted as it
        // is.
        setText(R.id.ticket_valid_txt, ticket.validTo == 0 ? null : activity.getString(R.string.tv_valid_from_to,
                format(ticket.validFrom), format(ticket.validTo)));
        setText(R.id.ticket_zones_txt, zonesText());
        // The price starts hidden and appears only when a subclass calls setPrice.
        setText(R.id.ticket_price_txt, null);
        return root;
    }

    /** Hides the price until new prices are shown. */
    public void clear() {
        setText(R.id.ticket_price_txt, null);
    }

    protected int defaultName() {
        return R.string.tv_ticket;
    }

    /** The zone line of the ticket's kind, or null. */
    protected String zonesText() {
        return null;
    }

    protected void setPrice(double price) {
        setText(R.id.ticket_price_txt, activity.getString(R.string.tv_price, price));
    }

    protected void setText(int id, CharSequence text) {
        if (root == null) {
            return;
        }
        // Each id passed here must exist in the ticket_view layout; otherwise findViewById returns
        // null and the next line throws.
        TextView view = root.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private String format(long time) {
        return DateUtils.formatDateTime(activity, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}

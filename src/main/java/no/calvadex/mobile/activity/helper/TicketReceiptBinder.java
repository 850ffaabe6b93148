package no.calvadex.mobile.activity.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.RenewableTicket;

/**
 * Fills the ticket rows of the receipt and notification screens.
 */
public final class TicketReceiptBinder {
    private TicketReceiptBinder() {
    }

    /** Marks a selectable row (such as "not received") as checked or not. */
    public static void bind(boolean checked, View row) {
        ((Checkable) row).setChecked(checked);
    }

    /**
     * Shows the ticket's product name, the end of its validity and whether it is valid at now;
     * showMore adds the "open" arrow of a tappable row.
     */
    public static void bind(View row, Context context, Resources resources, AbstractTicket ticket,
                            RenewableTicket renewal, long now, boolean showMore) {
        ((TextView) row.findViewById(R.id.summary_name_txt)).setText(renewal.getName());
        ((TextView) row.findViewById(R.id.summary_validity_txt)).setText(resources.getString(
                R.string.summary_valid_to, DateFormat.getDateFormat(context).format(ticket.validTo)));
        int state = now < ticket.validFrom ? R.string.summary_state_not_started
                : now < ticket.validTo ? R.string.summary_state_valid : R.string.summary_state_expired;
        ((TextView) row.findViewById(R.id.summary_status_txt)).setText(state);
        row.findViewById(R.id.summary_more_txt).setVisibility(showMore ? View.VISIBLE : View.GONE);
    }
}

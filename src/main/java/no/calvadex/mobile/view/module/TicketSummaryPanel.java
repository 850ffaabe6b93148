/*
 * A horizontal row that shows a ticket's name, valid-to line and state label, plus an optional
 * arrow. It is filled from a stored ticket through the instance bind, or from a travel-card ticket
 * through the static bind. Both paths share setValidTo, which hides the validity line when there
 * is no end time.
 */
package no.calvadex.mobile.view.module;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.room.Ticket;
import no.calvadex.mobile.model.ticket.TravelCardTicket;

/**
 * Summary row of one ticket: product name, how long it is valid and its state at a given time.
 */
public class TicketSummaryPanel extends LinearLayout {

    private final TextView name;
    private final TextView validity;
    private final TextView status;
    private final TextView more;

    public TicketSummaryPanel(Context context) {
        this(context, null);
    }

    public TicketSummaryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 density-independent pixels are converted to pixels and truncated: density 2.0 gives
        // 24, 1.5 gives 18.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        LayoutInflater.from(context).inflate(R.layout.ticket_summary_panel, this, true);
        name = findViewById(R.id.summary_name_txt);
        validity = findViewById(R.id.summary_validity_txt);
        status = findViewById(R.id.summary_status_txt);
        more = findViewById(R.id.summary_more_txt);
    }

    /** Shows a stored ticket at time now; showMore adds the "open" arrow of a tappable row. */
    public void bind(Ticket ticket, long now, boolean showMore) {
        name.setText(ticket.productName());
        setValidTo(ticket.validTo());
        // Only NOT_STARTED and VALID have their own text; every other state shows the expired
        // label.
        switch (ticket.validityState(now)) {
            case NOT_STARTED:
                status.setText(R.string.summary_state_not_started);
                break;
            case VALID:
                status.setText(R.string.summary_state_valid);
                break;
            default:
                status.setText(R.string.summary_state_expired);
                break;
        }
        more.setVisibility(showMore ? VISIBLE : GONE);
    }

    /** Shows a ticket read from a travel card at time now. */
    public static void bind(TicketSummaryPanel panel, TravelCardTicket ticket, long now) {
        panel.name.setText(ticket.media.productName);
        panel.setValidTo(ticket.media.validTo);
        // The travel-card state carries its own label resource, so no switch is needed. The arrow
        // is always hidden for these tickets.
        panel.status.setText(ticket.getState(now).labelResId);
        panel.more.setVisibility(GONE);
    }

    private void setValidTo(long validTo) {
        // A validTo of 0 means no end time, so the text is cleared and the line hidden. Otherwise
        // the date and time, formatted in the device's style, go into the summary_valid_to string.
        validity.setText(validTo == 0 ? null : getContext().getString(R.string.summary_valid_to,
                DateUtils.formatDateTime(getContext(), validTo,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
        validity.setVisibility(validTo == 0 ? GONE : VISIBLE);
    }
}

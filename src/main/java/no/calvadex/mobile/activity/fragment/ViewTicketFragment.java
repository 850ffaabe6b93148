/*
 * Builds the single-ticket screen from its activity's intent. A stored ticket under
 * "AbstractTicket" takes precedence and gets its whole view from TicketViewFactory. Otherwise the
 * fixed layout shows the purchased ticket's product name and a from-to validity line. Companion
 * builds the matching intent for ViewTicketActivity, so the keys it writes are the ones
 * onCreateView reads.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.room.Ticket;
import no.calvadex.mobile.view.ticket.TicketViewFactory;

/**
 * Shows one ticket: its product and how long it is valid. The ticket comes from the activity's
 * extras, as a stored ticket ("AbstractTicket", shown through its TicketViewFactory view with its
 * zones and travellers) or a purchased one (Ticket.getExtraKey()).
 */
public class ViewTicketFragment extends Fragment {
    public static final Companion Companion = new Companion();

    /** Builds the intents that open this screen. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Caller extras are added last, so any with the same key replace the ticket bundle or
         * "fromNotification".
         */
        public Intent createIntent(Context context, Ticket ticket, boolean fromNotification, Bundle extras) {
            Intent intent = new Intent(context, ViewTicketActivity.class);
            intent.putExtra(Ticket.getExtraKey(), ticket.toBundle());
            intent.putExtra("fromNotification", fromNotification);
            if (extras != null) {
                intent.putExtras(extras);
            }
            return intent;
        }

        /**
         * Returns the same intent as createIntent; the two names are interchangeable.
         */
        public Intent createActivityIntent(Context context, Ticket ticket, boolean fromNotification, Bundle extras) {
            return createIntent(context, ticket, fromNotification, extras);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("AbstractTicket")) {
            return TicketViewFactory.create(AbstractTicket.fromBundle(intent.getBundleExtra("AbstractTicket")),
                    getActivity()).inflate(container);
        }
        View root = inflater.inflate(R.layout.view_ticket_fragment, container, false);
        // Without a purchased-ticket extra, the name stays null and shows as empty text, and
        // validTo stays 0, so the validity line is not set.
        String name = null;
        long validFrom = 0;
        long validTo = 0;
        if (intent.hasExtra(Ticket.getExtraKey())) {
            Ticket ticket = new Ticket(intent.getBundleExtra(Ticket.getExtraKey()));
            name = ticket.productName;
            validFrom = ticket.validFrom;
            validTo = ticket.validTo;
        }
        ((TextView) root.findViewById(R.id.view_ticket_name_txt)).setText(name);
        // A validTo of 0 or below means no known end, and the validity line keeps its layout text.
        // Both ends use the user's locale date format, without time.
        if (validTo > 0) {
            java.text.DateFormat format = DateFormat.getDateFormat(getContext());
            ((TextView) root.findViewById(R.id.view_ticket_valid_txt)).setText(getString(R.string.ticket_valid,
                    format.format(validFrom), format.format(validTo)));
        }
        return root;
    }
}

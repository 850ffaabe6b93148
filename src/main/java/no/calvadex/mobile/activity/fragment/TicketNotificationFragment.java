/*
 * Shows one ticket from the launching intent as a receipt, with actions to renew it and to turn
 * off ticket notifications. The ticket is parsed once in onCreate. Each onResume rebinds the
 * receipt with the current clock time and makes it clickable, so time-dependent details refresh
 * whenever the screen returns.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.RenewableTicket;
import no.calvadex.mobile.util.Clock;

import no.calvadex.mobile.activity.helper.TicketReceiptBinder;
import no.calvadex.mobile.presentation.base.BaseFragment;

public class TicketNotificationFragment extends BaseFragment {

    AbstractTicket ticket;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the intent extras to contain an "AbstractTicket" bundle, since there is no null
        // check before parsing.
        ticket = AbstractTicket.fromBundle(getActivity().getIntent().getExtras().getBundle("AbstractTicket"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.ticket_notification_fragment, container,
                false);
        layout.findViewById(R.id.renew_btn).setOnClickListener(new RenewClickListener(this));
        layout.findViewById(R.id.disable_ticket_notification_lnk)
                .setOnClickListener(new DisableClickListener(this));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        final long currentTime = Clock.now();
        // The product is cast to RenewableTicket, so any other product type throws a
        // ClassCastException on resume.
        final RenewableTicket renewableTicket = (RenewableTicket) ticket.product;
        final ViewGroup layout = (ViewGroup) getView();
        final Context context = getActivity().getApplicationContext();

        final View view = layout.findViewById(R.id.listTicketReceiptItem);
        TicketReceiptBinder.bind(view, context, context.getResources(), ticket,
                renewableTicket,
                currentTime, false);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ReceiptClickListener(this, context));

    }
}

package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.view.View;

import no.calvadex.mobile.activity.ConfirmTicketActivity;

/**
 * Next on a ticket machine step: the season ticket route asks for the price of its order
 * (message 8); the additional ticket's travellers step opens the confirm screen with its prices.
 */
public class NextClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment routeFragment;
    private final TicketMachineAdditionalTicketTravelersFragment travelersFragment;

    public NextClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.routeFragment = fragment;
        this.travelersFragment = null;
    }

    public NextClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        this.routeFragment = null;
        this.travelersFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (routeFragment != null) {
            routeFragment.handler.sendEmptyMessage(8);
            return;
        }
        Intent intent = new Intent(v.getContext(), ConfirmTicketActivity.class);
        intent.putExtra("AbstractTicket", travelersFragment.ticket.toBundle());
        intent.putExtra("AbstractTicketPrices", travelersFragment.ticketPrices.toBundle());
        travelersFragment.startActivity(intent);
    }
}

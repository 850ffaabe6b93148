package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.activity.TicketMachineAdditionalTicketTravelersActivity;

/**
 * Next on the paper ticket description: goes on to the travellers step with the ticket.
 */
public class NextButtonListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;
    private final ViewGroup root;

    public NextButtonListener(TicketMachineAdditionalTicketDescPaperFragment fragment, ViewGroup root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), TicketMachineAdditionalTicketTravelersActivity.class);
        Bundle extras = fragment.getActivity().getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("AbstractTicket", fragment.ticket.toBundle());
        fragment.startActivity(intent);
    }
}

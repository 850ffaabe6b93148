package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import no.calvadex.mobile.activity.TicketMachineAdditionalTicketTravelersActivity;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.FlexibleTicket;

/**
 * Next on the paper ticket description: goes on to the travellers step with the ticket (in zone
 * mode for the zones ticked) on the paper ticket as its parent (for any number of travellers).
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
        AdditionalTicket ticket = new AdditionalTicket(fragment.ticket.toBundle());
        if (!TicketMachineAdditionalTicketDescPaperFragment.isFromToMode(root)) {
            ticket.zones = (String[]) fragment.userCheckedZones.toArray(new String[0]);
            Arrays.sort(ticket.zones);
            ticket.zoneCount = ticket.zones.length;
        }
        ticket.parentTicket = new FlexibleTicket();
        intent.putExtra("AbstractTicket", ticket.toBundle());
        fragment.startActivity(intent);
    }
}

package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import no.calvadex.mobile.activity.TicketMachineAdditionalTicketDescPaperActivity;
import no.calvadex.mobile.model.RecreateStatus;

/**
 * "Paper ticket" in the associate list: goes on to describing the paper ticket, whose zone grid
 * offers the zones of the route picked on the route screen.
 */
public class PhysicalTicketClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketAssociateFragment fragment;

    public PhysicalTicketClickListener(TicketMachineAdditionalTicketAssociateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), TicketMachineAdditionalTicketDescPaperActivity.class);
        Bundle extras = fragment.getActivity().getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
            fragment.ticketSummary.zones = RecreateStatus.fromBundle(extras.getBundle(
                    "RecreateTicketMachineStatus")).getRoutes().getSelected().zoneList;
        }
        intent.putExtra("AbstractTicket", fragment.ticketSummary.toBundle());
        fragment.startActivity(intent);
    }
}

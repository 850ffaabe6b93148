/*
 * Starts the stop picker for the paper ticket description's destination through the fragment, so
 * the chosen stop returns to that fragment as request code 21.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.content.Intent;

import no.calvadex.mobile.activity.TicketStopPickerActivity;

/**
 * Paper ticket description: pick the destination stop (result 21).
 */
public class ToClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public ToClickListener(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(v.getContext(), TicketStopPickerActivity.class), 21);
    }
}

/*
 * Click handler that opens the stop picker to choose the paper ticket's departure stop. It uses
 * request code 20, and the result is delivered to the paper description fragment.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.content.Intent;

import no.calvadex.mobile.activity.TicketStopPickerActivity;

/**
 * Paper ticket description: pick the departure stop (result 20).
 */
public class FromClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public FromClickListener(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Starting the picker from the fragment rather than the activity is what routes the result
        // to this fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(v.getContext(), TicketStopPickerActivity.class), 20);
    }
}

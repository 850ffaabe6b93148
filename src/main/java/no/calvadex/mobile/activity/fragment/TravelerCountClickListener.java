/*
 * Adds delta, positive or negative, to one traveller type's count in the ticket held by the
 * travellers fragment, clamps it at zero and refreshes that step's widgets. The count is stored
 * even when the view is gone; only the screen update is skipped.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.widget.TextView;

import no.calvadex.mobile.model.TicketCounts;

/**
 * Changes one traveller count (never below 0) on the additional ticket's travellers step and
 * updates its counter, its decrease button and the step's buttons and price.
 */
class TravelerCountClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketTravelersFragment fragment;
    private final int type;
    private final int delta;
    private final int counterId;
    private final int decreaseId;

    TravelerCountClickListener(TicketMachineAdditionalTicketTravelersFragment fragment, int type, int delta,
                               int counterId, int decreaseId) {
        this.fragment = fragment;
        this.type = type;
        this.delta = delta;
        this.counterId = counterId;
        this.decreaseId = decreaseId;
    }

    @Override
    public void onClick(View v) {
        View root = fragment.getView();
        TicketCounts counts = fragment.ticket.getTravelerCounts();
        // Clamping example: with a count of 0 and a delta of -1, max(0, -1) keeps 0, so repeated
        // taps on decrease cannot go negative.
        int count = Math.max(0, counts.getCount(type) + delta);
        counts.setCount(type, count);
        if (root != null) {
            ((TextView) root.findViewById(counterId)).setText(String.valueOf(count));
            // Decrease is disabled at 0, where it could change nothing.
            root.findViewById(decreaseId).setEnabled(count > 0);
            fragment.updateAdultsButtons(root);
            fragment.updateChildrenButtons(root);
            fragment.updateNextButton(root);
            fragment.updatePriceDisplay();
        }
    }
}

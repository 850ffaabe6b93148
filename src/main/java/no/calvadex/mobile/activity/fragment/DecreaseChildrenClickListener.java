package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.TicketCounts;

/**
 * Changes the number of children by -1 on the additional ticket's travellers step.
 */
public class DecreaseChildrenClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketTravelersFragment fragment;

    public DecreaseChildrenClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View root = fragment.getView();
        TicketCounts counts = fragment.ticket.getTravelerCounts();
        int count = Math.max(0, counts.getCount(2) + (-1));
        counts.setCount(2, count);
        if (root != null) {
            ((TextView) root.findViewById(R.id.childrenCounterTxt)).setText(String.valueOf(count));
            root.findViewById(R.id.decreaseChildrenBtn).setEnabled(count > 0);
            fragment.updateChildrenButtons(root);
            fragment.updateNextButton(root);
            fragment.updatePriceDisplay();
        }
    }
}

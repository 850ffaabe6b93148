package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.TicketCounts;

/**
 * Changes the number of adults by -1 on the additional ticket's travellers step.
 */
public class DecreaseAdultsClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketTravelersFragment fragment;

    public DecreaseAdultsClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View root = fragment.getView();
        TicketCounts counts = fragment.ticket.getTravelerCounts();
        int count = Math.max(0, counts.getCount(1) + (-1));
        counts.setCount(1, count);
        if (root != null) {
            ((TextView) root.findViewById(R.id.adultsCounterTxt)).setText(String.valueOf(count));
            root.findViewById(R.id.decreaseAdultsBtn).setEnabled(count > 0);
            fragment.updateChildrenButtons(root);
            fragment.updateNextButton(root);
            fragment.updatePriceDisplay();
        }
    }
}

package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.TicketCounts;

/**
 * Changes the number of children by -1 on the additional ticket's travellers step.
 */
public class DecreaseChildrenClickListener extends TravelerCountClickListener {

    public DecreaseChildrenClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        super(fragment, TicketCounts.CHILDREN, -1, R.id.childrenCounterTxt, R.id.decreaseChildrenBtn);
    }
}

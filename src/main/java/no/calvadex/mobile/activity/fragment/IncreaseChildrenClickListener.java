package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;

/**
 * Changes the number of children by 1 on the additional ticket's travellers step.
 */
public class IncreaseChildrenClickListener extends TravelerCountClickListener {

    public IncreaseChildrenClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        super(fragment, 2, 1, R.id.childrenCounterTxt, R.id.decreaseChildrenBtn);
    }
}

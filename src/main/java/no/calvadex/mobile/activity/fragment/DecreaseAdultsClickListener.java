package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;

/**
 * Changes the number of adults by -1 on the additional ticket's travellers step.
 */
public class DecreaseAdultsClickListener extends TravelerCountClickListener {

    public DecreaseAdultsClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        super(fragment, 1, -1, R.id.adultsCounterTxt, R.id.decreaseAdultsBtn);
    }
}

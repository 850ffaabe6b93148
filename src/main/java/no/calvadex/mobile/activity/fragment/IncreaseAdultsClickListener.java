package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.TicketCounts;

/**
 * Changes the number of adults by 1 on the additional ticket's travellers step.
 */
public class IncreaseAdultsClickListener extends TravelerCountClickListener {

    public IncreaseAdultsClickListener(TicketMachineAdditionalTicketTravelersFragment fragment) {
        super(fragment, TicketCounts.ADULTS, 1, R.id.adultsCounterTxt, R.id.decreaseAdultsBtn);
    }
}

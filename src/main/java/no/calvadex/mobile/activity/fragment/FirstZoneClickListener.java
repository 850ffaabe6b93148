/*
 * Click handler that opens the stop picker to choose the season ticket's first zone. It starts the
 * picker from the fragment with request code 22, so the result reaches that fragment's
 * onActivityResult.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.content.Intent;

import no.calvadex.mobile.activity.TicketStopPickerActivity;

/**
 * Season ticket zones: pick the first zone (result 22).
 */
public class FirstZoneClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public FirstZoneClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 22 keeps this result apart from the from-stop picker, which uses 20 on the same fragment
        // type.
        fragment.startActivityForResult(new Intent(v.getContext(), TicketStopPickerActivity.class), 22);
    }
}

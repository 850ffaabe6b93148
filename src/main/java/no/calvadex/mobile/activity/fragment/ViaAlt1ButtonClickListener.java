package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket products: the via-route button for alternative 1; selects that route and
 * redraws the products.
 */
public class ViaAlt1ButtonClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketProductFragment fragment;

    public ViaAlt1ButtonClickListener(TicketMachineSeasonTicketProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.routes.selectedIndex = 0;
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }
}

package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket products: the via-route tab for alternative 2; selects that route and
 * redraws the products.
 */
public class ViaAlt2TabClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketProductFragment fragment;

    public ViaAlt2TabClickListener(TicketMachineSeasonTicketProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.routes.selectedIndex = 1;
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }
}

package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.model.Routes;

/**
 * Dialog listing the route alternatives of the screen's routes; the picked index goes to onRouteSelected.
 */
public class PickRouteDialogListener extends RouteAlternativesDialog {
    private final TicketMachineAdditionalTicketRouteFragment fragment;

    public PickRouteDialogListener(TicketMachineAdditionalTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    Routes routes() {
        return fragment.routes;
    }

    @Override
    void onPicked(int index) {
        fragment.onRouteSelected(index);
    }
}

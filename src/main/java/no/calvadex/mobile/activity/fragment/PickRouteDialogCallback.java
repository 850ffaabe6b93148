package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.model.Routes;

/**
 * Dialog listing the route alternatives of the screen's routes; the picked index goes to onRouteOptionChanged.
 */
public class PickRouteDialogCallback extends RouteAlternativesDialog {
    private final TicketMachineSingleJourneyFragment fragment;

    public PickRouteDialogCallback(TicketMachineSingleJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    Routes routes() {
        return fragment.routes;
    }

    @Override
    void onPicked(int index) {
        fragment.onRouteOptionChanged(index);
    }
}

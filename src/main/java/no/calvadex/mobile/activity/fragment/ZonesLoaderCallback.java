package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.ZonesFromTo;

/**
 * Keeps the routes loaded between the picked stops on the paper ticket description, with the
 * selected route's zone count (0 without one), and redraws.
 */
public class ZonesLoaderCallback implements LoadListener<Routes> {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public ZonesLoaderCallback(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Routes routes) {
        if (routes != null && fragment.getView() != null) {
            fragment.routes = routes;
            fragment.zonesFromTo = new ZonesFromTo(
                    routes.getSelected() == null ? 0 : routes.getSelected().getZoneCount());
            fragment.refreshViews();
        }
    }
}

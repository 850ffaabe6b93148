package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.Routes;

/**
 * Keeps the routes loaded between the picked stops on the paper ticket description and redraws.
 */
public class RoutesLoaderCallback implements LoadListener<Routes> {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public RoutesLoaderCallback(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Routes routes) {
        if (routes != null && fragment.getView() != null) {
            fragment.routes = routes;
            fragment.refreshViews();
        }
    }
}

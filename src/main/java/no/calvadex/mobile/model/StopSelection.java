package no.calvadex.mobile.model;

import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * The stops and routes picked on the additional-ticket route screen; its Bundle reads back with
 * {@link RecreateStatus#fromBundle(android.os.Bundle)}.
 */
public class StopSelection extends RecreateStatus {
    public StopSelection(StopOrZone departure, StopOrZone destination, Routes routes) {
        super(departure, destination, routes);
    }
}

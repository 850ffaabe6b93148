package no.calvadex.mobile.model;

import android.os.Bundle;

import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * What a ticket machine screen had chosen (stops and routes), passed on under the
 * "RecreateTicketMachineStatus" extra so the screen can be opened again as it was. The Bundle
 * holds "departure", "destination" (StopOrZone bundles), "routes" ({@link Routes} bundle) and
 * "kind", which tells {@link #fromBundle(Bundle)} to rebuild a {@link TicketMachineState}
 * ("state") or an {@link ExtendedRecreateStatus} ("extended").
 */
public class RecreateStatus {
    public StopOrZone departure;
    public StopOrZone destination;
    public Routes routes;

    public RecreateStatus() {
    }

    public RecreateStatus(StopOrZone departure, StopOrZone destination, Routes routes) {
        this.departure = departure;
        this.destination = destination;
        this.routes = routes;
    }

    /** Rebuilds the status a {@link #toBundle()} Bundle holds. */
    public static RecreateStatus fromBundle(Bundle bundle) {
        String kind = bundle.getString("kind");
        RecreateStatus status = TicketMachineState.KIND.equals(kind) ? new TicketMachineState()
                : ExtendedRecreateStatus.KIND.equals(kind) ? new ExtendedRecreateStatus()
                : new RecreateStatus();
        status.read(bundle);
        return status;
    }

    /** Reads the fields of this class; subclasses add their own. */
    protected void read(Bundle bundle) {
        departure = stop(bundle, "departure");
        destination = stop(bundle, "destination");
        routes = bundle.containsKey("routes") ? new Routes(bundle.getBundle("routes")) : null;
    }

    /** Writes the fields of this class; subclasses add their own and their "kind". */
    protected void write(Bundle bundle) {
        if (departure != null) {
            bundle.putBundle("departure", departure.toBundle());
        }
        if (destination != null) {
            bundle.putBundle("destination", destination.toBundle());
        }
        if (routes != null) {
            bundle.putBundle("routes", routes.toBundle());
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        write(bundle);
        return bundle;
    }

    static StopOrZone stop(Bundle bundle, String key) {
        return bundle.containsKey(key) ? StopOrZone.fromBundle(bundle.getBundle(key)) : null;
    }

    public StopOrZone getDeparture() {
        return departure;
    }

    public StopOrZone getDestination() {
        return destination;
    }

    /** Same as {@link #getDeparture()}. */
    public StopOrZone getDepartureStop() {
        return departure;
    }

    /** Same as {@link #getDestination()}. */
    public StopOrZone getDestinationStop() {
        return destination;
    }

    public Routes getRoutes() {
        return routes;
    }
}

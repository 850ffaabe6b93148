package no.calvadex.mobile.model.ticket.selection;

import no.calvadex.mobile.model.zone.Zone;

/** The route entered in the ticket machine: its zone (null until known) and whether it is a return trip. */
public class EnteredRoute {
    public final Zone zone;
    public final boolean isReturnTrip;

    public EnteredRoute(Zone zone, boolean isReturnTrip) {
        this.zone = zone;
        this.isReturnTrip = isReturnTrip;
    }
}

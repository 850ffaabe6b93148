/*
 * Adds a second zone and the from/to tab flag to a ticket machine status, kept in the same Bundle
 * as the base fields. write stores the "state" kind, so RecreateStatus.fromBundle creates this
 * class and then calls the overridden read, which reads the base fields before these two.
 */
package no.calvadex.mobile.model;

import android.os.Bundle;

import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * The season-ticket route screen's status: a {@link RecreateStatus} plus the second zone and
 * whether the from/to tab was showing. Bundle adds "secondZone" and "fromToVisible".
 */
public class TicketMachineState extends RecreateStatus {
    static final String KIND = "state";

    public StopOrZone secondZone;
    public boolean fromToVisible;

    public TicketMachineState() {
    }

    public TicketMachineState(StopOrZone departure, StopOrZone destination, StopOrZone secondZone,
            Routes routes, boolean fromToVisible) {
        super(departure, destination, routes);
        this.secondZone = secondZone;
        this.fromToVisible = fromToVisible;
    }

    @Override
    protected void read(Bundle bundle) {
        super.read(bundle);
        secondZone = stop(bundle, "secondZone");
        // Bundle.getBoolean gives false when the key is absent, so a Bundle written without this
        // flag reads back with the tab hidden.
        fromToVisible = bundle.getBoolean("fromToVisible");
    }

    @Override
    protected void write(Bundle bundle) {
        super.write(bundle);
        bundle.putString("kind", KIND);
        if (secondZone != null) {
            bundle.putBundle("secondZone", secondZone.toBundle());
        }
        bundle.putBoolean("fromToVisible", fromToVisible);
    }

    public StopOrZone getSecondZone() {
        return secondZone;
    }

    public boolean isFromToVisible() {
        return fromToVisible;
    }
}

/*
 * Adds one flag to the status it extends and carries it through the Bundle round trip: write
 * stores it with a "kind" of "extended", and read restores it after the parent's fields.
 */
package no.calvadex.mobile.model;

import android.os.Bundle;

import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * The single-journey screen's status: a {@link RecreateStatus} plus whether the from/to tab was
 * selected. Bundle adds "fromToSelected".
 */
public class ExtendedRecreateStatus extends RecreateStatus {
    static final String KIND = "extended";

    public boolean fromToSelected;

    public ExtendedRecreateStatus() {
    }

    public ExtendedRecreateStatus(StopOrZone departure, StopOrZone destination, Routes routes,
            boolean fromToSelected) {
        super(departure, destination, routes);
        this.fromToSelected = fromToSelected;
    }

    @Override
    protected void read(Bundle bundle) {
        super.read(bundle);
        // A Bundle without the key reads as false.
        fromToSelected = bundle.getBoolean("fromToSelected");
    }

    @Override
    protected void write(Bundle bundle) {
        super.write(bundle);
        // Put after super.write, so this value replaces any "kind" the parent may have written.
        bundle.putString("kind", KIND);
        bundle.putBoolean("fromToSelected", fromToSelected);
    }

    public boolean isFromToSelected() {
        return fromToSelected;
    }
}

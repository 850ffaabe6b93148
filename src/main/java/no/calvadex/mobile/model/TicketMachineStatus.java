package no.calvadex.mobile.model;

import android.os.Bundle;

/**
 * The season-ticket product screen's reading of a {@link RecreateStatus} Bundle; it uses the
 * routes.
 */
public class TicketMachineStatus extends RecreateStatus {
    /** Reads any {@link RecreateStatus#toBundle()} Bundle. */
    public static TicketMachineStatus fromBundle(Bundle bundle) {
        TicketMachineStatus status = new TicketMachineStatus();
        status.read(bundle);
        return status;
    }
}

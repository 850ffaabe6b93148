package no.calvadex.mobile.util;

import no.calvadex.mobile.model.TravelerType;

/**
 * Receives the traveller type chosen in the season ticket machine's traveller dialog.
 */
public interface TicketMachineListener {
    void onTravelersChanged(TravelerType travelerType);
}

package no.calvadex.mobile.util;

/**
 * Calls from the single-journey ticket machine's dialogs back to the machine.
 */
public interface TicketMachineCallbacks {

    /** The user picked another route alternative. */
    void onRouteOptionChanged(int routeIndex);

    /** A dialog asks the machine to finish with this result. */
    void onFinishRequested(int requestCode, int resultCode);
}

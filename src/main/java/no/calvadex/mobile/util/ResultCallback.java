package no.calvadex.mobile.util;

/**
 * Receives the route the user picked in the route dialog.
 */
public interface ResultCallback {
    void onRouteSelected(int routeIndex);
}

package no.calvadex.mobile.model;

/**
 * A route as the single-journey screen sees it: a {@link RouteOption} with its zone name.
 */
public class Route extends RouteOption {
    public String getZoneName() {
        return zone;
    }
}

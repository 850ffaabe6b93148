package no.calvadex.mobile.model;

/**
 * A route that carries its zones: the via name and the number of zones it crosses.
 */
public class ZoneRoute extends Route {
    public String getViaName() {
        return name;
    }

    public int getZoneCount() {
        return zoneCount;
    }
}

/*
 * Holds the from and to zones of an order. Neither constructor argument is checked, so either
 * getter may return null.
 */
package no.calvadex.mobile.model.order;

import no.calvadex.mobile.model.zone.Zone;

/** The from and to zones of an order. */
public class ZonePair {
    private final Zone fromZone;
    private final Zone toZone;

    public ZonePair(Zone fromZone, Zone toZone) {
        this.fromZone = fromZone;
        this.toZone = toZone;
    }

    public Zone getFromZone() {
        return fromZone;
    }

    public Zone getToZone() {
        return toZone;
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * A season ticket order: either from/to stops, or a number of zones with a first and a second
 * zone, and the traveller type. The Bundle holds "departureStop", "destinationStop", "secondZone"
 * (StopOrZone bundles), "fromTo", "zoneCount" and "travelerTypeId"; the JSON sent to the ticket
 * server is {"fromTo", "zoneCount", "travelerTypeId", "departureZone", "destinationZone",
 * "secondZone"} with the stops' zones. An order of a confirm screen's ticket holds that ticket
 * ("AbstractTicket"), which the ticket server prices the order by.
 */
public class TicketOrder {
    public final StopOrZone departureStop;
    public final StopOrZone destinationStop;
    public final StopOrZone secondZone;
    public final boolean fromTo;
    public final int zoneCount;
    public final int travelerTypeId;
    public final AbstractTicket ticket;

    public TicketOrder(StopOrZone departureStop, StopOrZone destinationStop, StopOrZone secondZone,
            boolean fromTo, int zoneCount, int travelerTypeId) {
        this(departureStop, destinationStop, secondZone, fromTo, zoneCount, travelerTypeId, null);
    }

    /** The order of a confirm screen's ticket. */
    public TicketOrder(AbstractTicket ticket) {
        this(null, null, null, false, 0, 0, ticket);
    }

    private TicketOrder(StopOrZone departureStop, StopOrZone destinationStop, StopOrZone secondZone,
            boolean fromTo, int zoneCount, int travelerTypeId, AbstractTicket ticket) {
        this.ticket = ticket;
        this.departureStop = departureStop;
        this.destinationStop = destinationStop;
        this.secondZone = secondZone;
        this.fromTo = fromTo;
        this.zoneCount = zoneCount;
        this.travelerTypeId = travelerTypeId;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public TicketOrder(Bundle bundle) {
        this(RecreateStatus.stop(bundle, "departureStop"), RecreateStatus.stop(bundle, "destinationStop"),
                RecreateStatus.stop(bundle, "secondZone"), bundle.getBoolean("fromTo"),
                bundle.getInt("zoneCount"), bundle.getInt("travelerTypeId"),
                AbstractTicket.fromBundle(bundle.getBundle("AbstractTicket")));
    }

    /**
     * Whether the choices make an order: a traveller type, and either both stops (from/to) or a
     * zone count where 1 zone needs the first zone, 2 zones both zones, and 3 (all zones) neither.
     */
    public static boolean isValid(StopOrZone departureStop, StopOrZone destinationStop,
            StopOrZone secondZone, boolean fromTo, int zoneCount, int travelerTypeId) {
        if (travelerTypeId <= 0) {
            return false;
        }
        if (fromTo) {
            return departureStop != null && destinationStop != null;
        }
        if (zoneCount >= 3) {
            return true;
        }
        return zoneCount > 0 && departureStop != null && (zoneCount == 1 || secondZone != null);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (departureStop != null) {
            bundle.putBundle("departureStop", departureStop.toBundle());
        }
        if (destinationStop != null) {
            bundle.putBundle("destinationStop", destinationStop.toBundle());
        }
        if (secondZone != null) {
            bundle.putBundle("secondZone", secondZone.toBundle());
        }
        bundle.putBoolean("fromTo", fromTo);
        bundle.putInt("zoneCount", zoneCount);
        bundle.putInt("travelerTypeId", travelerTypeId);
        if (ticket != null) {
            bundle.putBundle("AbstractTicket", ticket.toBundle());
        }
        return bundle;
    }

    public JSONObject toJson() {
        return JsonBundles.object("fromTo", fromTo, "zoneCount", zoneCount,
                "travelerTypeId", travelerTypeId,
                "departureZone", departureStop == null ? null : departureStop.getZone(),
                "destinationZone", destinationStop == null ? null : destinationStop.getZone(),
                "secondZone", secondZone == null ? null : secondZone.getZone());
    }
}

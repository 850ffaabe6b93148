package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * A ticket product that can be renewed: it carries the time the renewed ticket starts
 * (JSON "renewalDate", epoch millis, next to the {@link TicketProduct} fields).
 */
public class RenewableTicket extends TicketProduct {
    public final long renewalDate;

    public RenewableTicket(int id, String name, long renewalDate) {
        super(id, name);
        this.renewalDate = renewalDate;
    }

    public long getRenewalDate() {
        return renewalDate;
    }

    @Override
    public JSONObject toJson() {
        return JsonBundles.putAll(super.toJson(), "renewalDate", renewalDate);
    }
}

package no.calvadex.mobile.repository.purchase;

import org.json.JSONObject;

import no.calvadex.mobile.model.TicketDetails;

/**
 * A purchase ready to be confirmed: the server's purchase offer (JSON) and the details of the
 * ticket it renews.
 */
public class PurchaseDetails {
    public final JSONObject json;
    private TicketDetails details;

    public PurchaseDetails(JSONObject json) {
        this.json = json;
    }

    public TicketDetails getDetails() {
        return details;
    }

    public void setDetails(TicketDetails details) {
        this.details = details;
    }
}

package no.calvadex.mobile.error;

import android.os.Bundle;

/**
 * The failure part of a TicketService reply message: the exception under "exception" and an
 * optional detail text under "details", the answering service under "serviceName".
 */
public class ServiceResponse {

    public final Exception exception;
    /** The service that answered (bundle "serviceName"). */
    public final String serviceName;
    private final String details;

    public ServiceResponse(Bundle data) {
        exception = data == null ? null : (Exception) data.getSerializable("exception");
        serviceName = data == null ? null : data.getString("serviceName");
        details = data == null ? null : data.getString("details");
    }

    public String getDetails() {
        return details;
    }
}

package no.calvadex.mobile.util;

import org.json.JSONObject;

import no.calvadex.mobile.model.TicketDetails;

/**
 * Makes a ticket's server-side details from the JSON a stored ticket keeps. Called Kotlin-style
 * through {@link #Companion}.
 */
public final class TicketDetailsFactory {

    public static final Companion Companion = new Companion();

    private TicketDetailsFactory() {
    }

    /** The members, reached as TicketDetailsFactory.Companion.x(). */
    public static final class Companion {
        private Companion() {
        }

        /** null when the ticket has no details. */
        public TicketDetails create(JSONObject details) {
            return TicketDetails.fromJson(details);
        }
    }
}

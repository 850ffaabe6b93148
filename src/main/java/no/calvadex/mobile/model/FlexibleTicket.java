package no.calvadex.mobile.model;

/**
 * A flexible ticket: one not tied to a fixed group of travellers, so an additional ticket on it
 * may be for any number of them. It has only {@link AbstractTicket}'s fields (JSON kind "flexible").
 */
public class FlexibleTicket extends AbstractTicket {
    static final String KIND = "flexible";

    @Override
    protected String kind() {
        return KIND;
    }
}

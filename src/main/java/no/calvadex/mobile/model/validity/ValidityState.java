package no.calvadex.mobile.model.validity;

/** Where a ticket stands at a given time: not yet started, valid, or expired. */
public enum ValidityState {
    NOT_STARTED, VALID, EXPIRED;

    /** The state at {@code now} for a validity from {@code validFrom} to {@code validTo} (0 = no end). */
    public static ValidityState at(long now, long validFrom, long validTo) {
        if (now < validFrom) {
            return NOT_STARTED;
        }
        return validTo == 0 || now < validTo ? VALID : EXPIRED;
    }
}

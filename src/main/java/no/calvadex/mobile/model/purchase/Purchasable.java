package no.calvadex.mobile.model.purchase;

import no.calvadex.mobile.model.validity.ValidityState;

/** A stored purchase whose validity can be told at a given time. */
public interface Purchasable {
    Companion Companion = new Companion();

    ValidityState validityState(long now);

    /** Kotlin-style companion: the status of a purchase right now. */
    final class Companion {
        public ValidityState statusOf(Purchasable purchasable) {
            return purchasable.validityState(System.currentTimeMillis());
        }
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

/**
 * The additional-ticket editor screens' name for an {@link AdditionalTicket}; it reads and
 * writes the same Bundle, so {@link AbstractTicket#fromBundle(Bundle)} gives back an
 * AdditionalTicket.
 */
public class AbstractTicket2 extends AdditionalTicket {
    public AbstractTicket2() {
    }

    public AbstractTicket2(Bundle bundle) {
        super(bundle);
    }
}

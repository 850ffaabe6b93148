package no.calvadex.mobile.model.stop;

import android.os.Bundle;

/** A stop that could not be resolved to a zone; shown as "invalid stop". */
public class InvalidStop extends StopOrZone {

    InvalidStop(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String kind() {
        return "invalid";
    }
}

package no.calvadex.mobile.model.stop;

import android.os.Bundle;

/** A stop or zone restored from a saved ticket or the last used choice; one value is its id, zone and name. */
public class SavedStopPoint extends StopOrZone {

    public SavedStopPoint(String value) {
        super(value, value, value);
    }

    SavedStopPoint(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String kind() {
        return "saved";
    }
}

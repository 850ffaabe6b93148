package no.calvadex.mobile.model.stop;

import android.os.Bundle;

/**
 * The stop or zone found at the device's current location, from the location detection result
 * (extra "AutoDetectedZone", keys "zone", "stopId", "name"). Zone and stop id stay null while
 * nothing has been detected.
 */
public class CurrentLocationStop extends StopOrZone {
    public String zone;
    public String stopId;

    public CurrentLocationStop(Bundle bundle) {
        super(bundle == null ? new Bundle() : bundle);
        zone = super.getZone();
        stopId = bundle == null ? null : bundle.getString("stopId", super.getId());
    }

    @Override
    protected String kind() {
        return "current";
    }

    @Override
    public String getZone() {
        return zone;
    }

    @Override
    public String getId() {
        return stopId;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("stopId", stopId);
        return bundle;
    }

    /** True while the location has not resolved to a zone or stop yet. */
    public boolean isLocating() {
        return zone == null && stopId == null;
    }

    public boolean isPending() {
        return isLocating();
    }

    public boolean isStale() {
        return isLocating();
    }
}

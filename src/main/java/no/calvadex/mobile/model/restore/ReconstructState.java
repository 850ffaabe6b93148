/*
 * Holds the starting point of a ticket restore and converts it to and from a Bundle. Each source
 * is written only when it is set, so reading the Bundle back gives null for the source that was
 * left out.
 */
package no.calvadex.mobile.model.restore;

import android.os.Bundle;

import no.calvadex.mobile.model.CloudDevice;

/**
 * What a ticket restore starts from: the mode, and the cloud backup (automatic) or the typed-in
 * credentials (manual). Bundle keys: "mode", "automaticSource" (CloudDevice bundle), "appId",
 * "password".
 */
public class ReconstructState {
    public final ReconstructMode mode;
    public final CloudDevice automaticSource;
    public final ManualSource manualSource;

    public ReconstructState(ReconstructMode mode, CloudDevice automaticSource, ManualSource manualSource) {
        this.mode = mode;
        this.automaticSource = automaticSource;
        this.manualSource = manualSource;
    }

    public ReconstructState(Bundle bundle) {
        // valueOf needs the name of a ReconstructMode constant. A missing "mode" throws
        // NullPointerException and an unknown one throws IllegalArgumentException.
        mode = ReconstructMode.valueOf(bundle.getString("mode"));
        Bundle device = bundle.getBundle("automaticSource");
        automaticSource = device == null ? null : new CloudDevice(device);
        // Only the presence of "appId" decides whether there is a manual source. toBundle writes
        // that key even when the app id is null, so a set ManualSource survives the round trip.
        manualSource = bundle.containsKey("appId")
                ? new ManualSource(bundle.getString("appId"), bundle.getString("password")) : null;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode.name());
        if (automaticSource != null) {
            bundle.putBundle("automaticSource", automaticSource.toBundle());
        }
        if (manualSource != null) {
            bundle.putString("appId", manualSource.appId);
            bundle.putString("password", manualSource.password);
        }
        return bundle;
    }
}

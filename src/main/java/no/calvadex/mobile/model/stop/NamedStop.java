package no.calvadex.mobile.model.stop;

import android.os.Bundle;

/**
 * A stop the user picked by name. Besides the stop name ({@link #getName()}) it carries the label
 * of the place shown above it, readable as {@code name} and as {@code locationName}.
 */
public class NamedStop extends StopOrZone {
    public String name;
    public String locationName;

    NamedStop(Bundle bundle) {
        super(bundle);
        name = bundle.getString("label");
        locationName = name;
    }

    @Override
    protected String kind() {
        return "named";
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("label", name);
        return bundle;
    }
}

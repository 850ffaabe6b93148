package no.calvadex.mobile.model.stop;

import android.os.Bundle;

/**
 * A departure or destination picked in the ticket machine: a stop or zone of one of four kinds
 * (current location, saved stop point, named stop, invalid stop). It travels as a Bundle with the
 * keys "kind" ("current", "saved", "named", "invalid"), "id" (stop or zone id), "zone" (zone name)
 * and "name" (stop name); a named stop adds "label", a current location adds "stopId".
 */
public abstract class StopOrZone {
    private final String id;
    private final String zone;
    private final String name;

    protected StopOrZone(String id, String zone, String name) {
        this.id = id;
        this.zone = zone;
        this.name = name;
    }

    protected StopOrZone(Bundle bundle) {
        id = bundle.getString("id");
        zone = bundle.getString("zone");
        name = bundle.getString("name");
    }

    /** Reads a stop of the kind the bundle names; a null bundle gives null. */
    public static StopOrZone fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String kind = bundle.getString("kind", "");
        switch (kind) {
            case "current":
                return new CurrentLocationStop(bundle);
            case "saved":
                return new SavedStopPoint(bundle);
            case "named":
                return new NamedStop(bundle);
            default:
                return new InvalidStop(bundle);
        }
    }

    protected abstract String kind();

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("kind", kind());
        bundle.putString("id", getId());
        bundle.putString("zone", getZone());
        bundle.putString("name", getName());
        return bundle;
    }

    public String getId() {
        return id;
    }

    public String getZone() {
        return zone;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds the ticket notification groups read from the "Groups" array of a JSON object, and writes
 * them back in the same shape. A Bundle from toBundle can therefore rebuild the list through the
 * Context and Bundle constructor. TicketNotificationAlternative parses and serializes each group.
 */
package no.calvadex.mobile.model;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket notification groups ("tna" cache data): JSON {"Groups":
 * [{@link TicketNotificationAlternative}]}; its Bundle holds that JSON.
 */
public class TicketNotificationAlternatives {
    private final List<TicketNotificationAlternative> alternatives = new ArrayList<>();

    public TicketNotificationAlternatives(JSONObject json) {
        JSONArray groups = json.optJSONArray("Groups");
        // A missing "Groups" array leaves the list empty instead of failing. Entries that are not
        // objects reach fromJson as null.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            alternatives.add(TicketNotificationAlternative.fromJson(groups.optJSONObject(i)));
        }
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public TicketNotificationAlternatives(Context context, Bundle bundle) throws JSONException {
        this(JsonBundles.read(bundle));
    }

    /**
     * Returns the live list, so any change a caller makes shows up in toJson.
     */
    public List<TicketNotificationAlternative> getAlternatives() {
        return alternatives;
    }

    public JSONObject toJson() {
        JSONArray groups = new JSONArray();
        for (TicketNotificationAlternative alternative : alternatives) {
            groups.put(alternative.toJson());
        }
        return JsonBundles.object("Groups", groups);
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(toJson());
    }
}

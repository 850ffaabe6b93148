package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * One group of ticket products users can be notified about before their tickets expire: its name,
 * the product type ids it covers, the minute choices offered (0 = when the ticket expires) and the
 * defaults. JSON (one entry of the "tna" cache "Groups"): {"Name", "PtID": [..], "Minutes": [..],
 * "Default", "DefaultEnabled"}.
 */
public class TicketNotificationAlternative {
    public final String name;
    public final int[] ptIds;
    public final int[] minutes;
    public final int defaultMinutes;
    public final boolean defaultEnabled;
    /** Whether "when the ticket expires" (0 minutes) is one of the choices. */
    public final boolean expiry;

    public TicketNotificationAlternative(String name, int[] ptIds, int[] minutes, int defaultMinutes,
            boolean defaultEnabled) {
        this.name = name;
        this.ptIds = ptIds;
        this.minutes = minutes;
        this.defaultMinutes = defaultMinutes;
        this.defaultEnabled = defaultEnabled;
        boolean hasZero = false;
        for (int choice : minutes) {
            hasZero |= choice == 0;
        }
        this.expiry = hasZero;
    }

    public static TicketNotificationAlternative fromJson(JSONObject json) {
        return new TicketNotificationAlternative(json.optString("Name"),
                JsonBundles.ints(json.optJSONArray("PtID")), JsonBundles.ints(json.optJSONArray("Minutes")),
                json.optInt("Default"), json.optBoolean("DefaultEnabled"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("Name", name, "PtID", JsonBundles.array(ptIds),
                "Minutes", JsonBundles.array(minutes), "Default", defaultMinutes,
                "DefaultEnabled", defaultEnabled);
    }
}

package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * One of the user's tickets an additional ticket can be attached to: its id, how many of it there
 * are, its ticket code and its state (0 = not yet used).
 * JSON: {"id": n, "count": n, "code": "...", "state": n}.
 */
public class TicketItem {
    public final long id;
    public final int count;
    public final String code;
    public final int state;

    public TicketItem(long id, int count, String code, int state) {
        this.id = id;
        this.count = count;
        this.code = code;
        this.state = state;
    }

    public static TicketItem fromJson(JSONObject json) {
        return new TicketItem(json.optLong("id"), json.optInt("count"),
                JsonBundles.string(json, "code"), json.optInt("state"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("id", id, "count", count, "code", code, "state", state);
    }
}

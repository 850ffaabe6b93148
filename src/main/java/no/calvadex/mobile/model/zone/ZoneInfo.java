package no.calvadex.mobile.model.zone;

import org.json.JSONArray;

/** The zones a purchase is valid in, by name. JSON: an array of zone names. */
public class ZoneInfo {
    public final String[] names;

    public ZoneInfo(String[] names) {
        this.names = names;
    }

    public static ZoneInfo fromJson(JSONArray json) {
        String[] names = new String[json == null ? 0 : json.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = json.optString(i);
        }
        return new ZoneInfo(names);
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (String name : names) {
            json.put(name);
        }
        return json;
    }

    /** The zone names joined by ", ", or by line breaks when {@code multiLine}; {@code max} &gt; 0 limits how many are listed. */
    public String describe(boolean multiLine, int max) {
        int count = max > 0 ? Math.min(max, names.length) : names.length;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(i == 0 ? "" : multiLine ? "\n" : ", ").append(names[i]);
        }
        return text.toString();
    }
}

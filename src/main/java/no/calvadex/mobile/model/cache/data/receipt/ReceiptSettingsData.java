package no.calvadex.mobile.model.cache.data.receipt;

import org.json.JSONArray;
import org.json.JSONObject;

import no.calvadex.mobile.model.cache.CacheData;

/**
 * The receipt settings from the server: the receipt alternatives (value and display name) and
 * the chosen one. JSON: {"alternatives": [{"value": "None", "name": "..."}, ...],
 * "selected": "value" (optional), "default": index}.
 * getOptions()/getReceiptAlternatives() and getSelectedIndex()/getSelectedOrDefaultIndex() are the same reads.
 */
public class ReceiptSettingsData implements CacheData {
    /** One receipt alternative; the value "None" means no receipts. */
    public static class Alternative {
        public final String value;
        public final String name;

        public Alternative(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public boolean isNone() {
            return "None".equals(value);
        }
    }

    private final Alternative[] alternatives;
    private final int selectedIndex;

    public ReceiptSettingsData(Alternative[] alternatives, int selectedIndex) {
        this.alternatives = alternatives;
        this.selectedIndex = selectedIndex;
    }

    public static ReceiptSettingsData fromJson(JSONObject json) {
        JSONArray array = json.optJSONArray("alternatives");
        Alternative[] alternatives = new Alternative[array == null ? 0 : array.length()];
        int selected = json.optInt("default");
        for (int i = 0; i < alternatives.length; i++) {
            JSONObject item = array.optJSONObject(i);
            alternatives[i] = new Alternative(item.optString("value"), item.optString("name"));
            if (alternatives[i].value.equals(json.optString("selected", null))) {
                selected = i;
            }
        }
        return new ReceiptSettingsData(alternatives, selected);
    }

    /** The display names of the alternatives. */
    public String[] getReceiptAlternatives() {
        String[] names = new String[alternatives.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = alternatives[i].name;
        }
        return names;
    }

    public String[] getOptions() {
        return getReceiptAlternatives();
    }

    /** The chosen alternative's index, or the server's default when none is chosen. */
    public int getSelectedOrDefaultIndex() {
        return selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Alternative getSelectedReceipt() {
        return alternatives[selectedIndex];
    }
}

package no.calvadex.mobile.model.validity;

import org.json.JSONObject;

/**
 * The validity rules of a pre-purchased product: its terms of use and within how many days it must
 * be started. JSON: {"termsOfUseUrl": "...", "startBeforeLimit": n}.
 */
public class Validity {
    /** Link to the terms of use of the product. */
    public static class TermsOfUse {
        private final String url;

        public TermsOfUse(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public final TermsOfUse termsOfUse;
    public final long startBeforeLimit;

    public Validity(JSONObject json) {
        termsOfUse = new TermsOfUse(json.optString("termsOfUseUrl", null));
        startBeforeLimit = json.optLong("startBeforeLimit");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("termsOfUseUrl", termsOfUse.getUrl()).put("startBeforeLimit", startBeforeLimit);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}

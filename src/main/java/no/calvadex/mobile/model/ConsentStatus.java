package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * The user's data-sharing consents as the ticket server holds them; {@link #consentData} is null
 * while the user has given none. JSON: {"consentData": {...} or absent}.
 */
public class ConsentStatus {
    public final JSONObject consentData;

    public ConsentStatus(JSONObject consentData) {
        this.consentData = consentData;
    }

    public static ConsentStatus fromJson(JSONObject json) {
        return new ConsentStatus(json.optJSONObject("consentData"));
    }
}

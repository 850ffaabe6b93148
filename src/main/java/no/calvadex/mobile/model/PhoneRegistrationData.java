package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * The phone number registered for this install on the ticket server; {@link #phoneNumber} is null
 * when none is. JSON: {"countryCode": "47", "number": "12345678"} (no number = none).
 */
public class PhoneRegistrationData {
    public final PhoneNumber phoneNumber;

    public PhoneRegistrationData(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static PhoneRegistrationData fromJson(JSONObject json) {
        String number = JsonBundles.string(json, "number");
        return new PhoneRegistrationData(number == null || number.isEmpty() ? null
                : new PhoneNumber(JsonBundles.string(json, "countryCode"), number));
    }

    /** A phone number with its country calling code. */
    public static class PhoneNumber {
        public final String countryCode;
        public final String number;

        public PhoneNumber(String countryCode, String number) {
            this.countryCode = countryCode;
            this.number = number;
        }

        /** The number for display, e.g. "+47 12345678". */
        public String format() {
            return countryCode == null || countryCode.isEmpty() ? number : "+" + countryCode + " " + number;
        }
    }
}

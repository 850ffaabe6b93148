package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * The ticket server's answer to a pickup-code request (status fetch or cancel): the code and its
 * status after the request. JSON: {"pickupCode", "status"}.
 */
public class PickupCodeResponse {
    public final String pickupCode;
    public final String status;

    public PickupCodeResponse(String pickupCode, String status) {
        this.pickupCode = pickupCode;
        this.status = status;
    }

    public static PickupCodeResponse fromJson(JSONObject json) {
        return new PickupCodeResponse(JsonBundles.string(json, "pickupCode"), JsonBundles.string(json, "status"));
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A season (period) ticket: a zone range, a traveller type and a period in days.
 * JSON adds {"fromZone", "toZone", "secondZone", "zones" (zone count), "travelerTypeId",
 * "period" (days)} to {@link AbstractTicket}'s.
 */
public class SeasonTicket extends AbstractTicket {
    static final String KIND = "season";

    public String fromZone;
    public String toZone;
    public String secondZone;
    /** The number of zones. */
    public int zones;
    public int travelerTypeId;
    /** The period in days. */
    public int period;

    public SeasonTicket() {
    }

    /** Reads a {@link #toBundle()} Bundle; a null Bundle gives a blank ticket. */
    public SeasonTicket(Bundle bundle) {
        readJson(JsonBundles.parse(bundle));
    }

    @Override
    protected String kind() {
        return KIND;
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        fromZone = JsonBundles.string(json, "fromZone");
        toZone = JsonBundles.string(json, "toZone");
        secondZone = JsonBundles.string(json, "secondZone");
        zones = json.optInt("zones");
        travelerTypeId = json.optInt("travelerTypeId");
        period = json.optInt("period");
    }

    @Override
    public JSONObject toJson() {
        return JsonBundles.putAll(super.toJson(), "fromZone", fromZone, "toZone", toZone,
                "secondZone", secondZone, "zones", zones, "travelerTypeId", travelerTypeId,
                "period", period);
    }

    public int getZoneCount() {
        return zones;
    }

    public void setZoneCount(int zoneCount) {
        zones = zoneCount;
    }

    /** Sets the traveller type; the ticket is for one traveller of that type. */
    public void setTravelerTypeId(int travelerTypeId) {
        this.travelerTypeId = travelerTypeId;
        travelers = new TicketCounts();
        travelers.setCount(travelerTypeId, 1);
    }

    public int getPeriod() {
        return period;
    }
}

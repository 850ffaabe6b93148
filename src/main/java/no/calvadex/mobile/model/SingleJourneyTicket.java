package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A single-journey ticket: a departure stop, a number of zones and travellers.
 * JSON adds {"departureStopId", "numberOfZones", "selectedZone"} to {@link AbstractTicket}'s.
 */
public class SingleJourneyTicket extends AbstractTicket {
    static final String KIND = "single";

    public String departureStopId;
    public int numberOfZones;
    /** A zone picked instead of a departure stop, or null. */
    public String selectedZone;

    public SingleJourneyTicket() {
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public SingleJourneyTicket(Bundle bundle) {
        readJson(JsonBundles.parse(bundle));
    }

    /** A new ticket for one adult in one zone. */
    public static SingleJourneyTicket createDefault() {
        SingleJourneyTicket ticket = new SingleJourneyTicket();
        ticket.numberOfZones = 1;
        ticket.travelers.setCount(TicketCounts.ADULTS, 1);
        return ticket;
    }

    @Override
    protected String kind() {
        return KIND;
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        departureStopId = JsonBundles.string(json, "departureStopId");
        numberOfZones = json.optInt("numberOfZones");
        selectedZone = JsonBundles.string(json, "selectedZone");
    }

    @Override
    public JSONObject toJson() {
        return JsonBundles.putAll(super.toJson(), "departureStopId", departureStopId,
                "numberOfZones", numberOfZones, "selectedZone", selectedZone);
    }

    public int getNumberOfZones() {
        return numberOfZones;
    }

    public void setNumberOfZones(int numberOfZones) {
        this.numberOfZones = numberOfZones;
    }

    public TicketCounts getTicketCounts() {
        return travelers;
    }

    /** Ready to buy: a departure stop (none for all 5 zones), at least one zone and one traveller. */
    public boolean isComplete() {
        return (departureStopId != null || numberOfZones == 5) && numberOfZones > 0 && travelers.isComplete();
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A ticket, bought or being bought: the base of {@link SingleJourneyTicket}, {@link SeasonTicket},
 * {@link AdditionalTicket} and {@link FlexibleTicket}. It travels between screens as a Bundle
 * ({@link #toBundle()} / {@link #fromBundle(Bundle)}, which rebuilds the concrete kind) and comes
 * from the ticket server as JSON:
 * {"kind": "single"|"season"|"additional"|"flexible", "id", "type", "validFrom", "validTo"
 * (epoch millis, 0 = open), "startBeforeDays", "travelers": {@link TicketCounts}, "product":
 * {@link TicketProduct}, "details": {@link TicketDetails}} plus each kind's own fields.
 */
public abstract class AbstractTicket {
    public long id;
    /** The server's ticket type code (5 = valid in all zones). */
    public int type;
    public long validFrom;
    public long validTo;
    public int startBeforeDays;
    public TicketCounts travelers = new TicketCounts();
    public TicketProduct product;
    /** The product a renewal buys: the same object as {@link #product}. */
    public TicketProduct renewal;
    /** Null until the ticket is bought. */
    public TicketDetails details;

    /** The "kind" value of this class in the JSON form. */
    protected abstract String kind();

    /** Reads the fields of this class from the JSON form; subclasses add their own. */
    protected void readJson(JSONObject json) {
        id = json.optLong("id");
        type = json.optInt("type");
        validFrom = json.optLong("validFrom");
        validTo = json.optLong("validTo");
        startBeforeDays = json.optInt("startBeforeDays");
        travelers = TicketCounts.fromJson(json.optJSONObject("travelers"));
        product = TicketProduct.fromJson(json.optJSONObject("product"));
        renewal = product;
        details = TicketDetails.fromJson(json.optJSONObject("details"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("kind", kind(), "id", id, "type", type,
                "validFrom", validFrom, "validTo", validTo, "startBeforeDays", startBeforeDays,
                "travelers", travelers.toJson(),
                "product", product == null ? null : product.toJson(),
                "details", details == null ? null : details.toJson());
    }

    /** Rebuilds the ticket kind the JSON names; null for null. */
    public static AbstractTicket fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbstractTicket ticket;
        switch (json.optString("kind")) {
            case SingleJourneyTicket.KIND:
                ticket = new SingleJourneyTicket();
                break;
            case SeasonTicket.KIND:
                ticket = new SeasonTicket();
                break;
            case AdditionalTicket.KIND:
                ticket = new AdditionalTicket();
                break;
            case FlexibleTicket.KIND:
                ticket = new FlexibleTicket();
                break;
            default:
                throw new IllegalArgumentException("Unknown ticket kind: " + json.optString("kind"));
        }
        ticket.readJson(json);
        return ticket;
    }

    public Bundle toBundle() {
        return JsonBundles.wrap(toJson());
    }

    /** Rebuilds the concrete ticket a {@link #toBundle()} Bundle holds; null for null. */
    public static AbstractTicket fromBundle(Bundle bundle) {
        return bundle == null ? null : fromJson(JsonBundles.parse(bundle));
    }

    /**
     * A copy of this ticket. With {@code asNew} the copy is a fresh order of the same ticket: it
     * keeps the id (the order it is bought again from) and drops the server details and the
     * validity period.
     */
    public AbstractTicket copy(boolean asNew) {
        AbstractTicket copy = fromJson(toJson());
        if (asNew) {
            copy.details = null;
            copy.validFrom = 0;
            copy.validTo = 0;
        }
        return copy;
    }

    public TicketDetails getDetails() {
        return details;
    }

    public TicketCounts getTravelerCounts() {
        return travelers;
    }

    public int getStartBeforeDays() {
        return startBeforeDays;
    }

    /** Whether the ticket is valid at the given time (validTo 0 = no end). */
    public boolean isValidAt(long time) {
        return time >= validFrom && (validTo == 0 || time < validTo);
    }
}

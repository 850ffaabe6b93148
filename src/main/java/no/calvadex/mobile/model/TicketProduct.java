package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * The product a ticket is bought as (its id, name and product type), also naming the product
 * screens to open. JSON: {"id": n, "name": "...", "ptId": n, "kindCount": n, "selectedItemId": n,
 * "renewalDate": ms};
 * a product with a renewalDate above 0 reads as a {@link RenewableTicket}.
 */
public class TicketProduct {
    public static final TicketProduct SINGLE_JOURNEY_TICKET = new TicketProduct(1, null);
    public static final TicketProduct SEASON_TICKET = new TicketProduct(2, null);
    public static final TicketProduct ADDITIONAL_TICKET = new TicketProduct(3, null);

    public final int id;
    public final String name;
    /** The product type id (the "PtID" of the ticket notification groups); 0 when not named. */
    public int ptId;
    /** How many tickets the product makes; null when the server named none. */
    public Kind kind;
    /** The ticket item the product was chosen for, or null. */
    public Selection selection;

    public TicketProduct(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    /** How many tickets one purchase of the product makes. */
    public static class Kind {
        public final int count;

        public Kind(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /** The ticket item a product was picked for. */
    public static class Selection {
        public final long itemId;

        public Selection(long itemId) {
            this.itemId = itemId;
        }

        public long getItemId() {
            return itemId;
        }
    }

    public static TicketProduct fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        int id = json.optInt("id");
        String name = JsonBundles.string(json, "name");
        long renewalDate = json.optLong("renewalDate");
        TicketProduct product = renewalDate > 0 ? new RenewableTicket(id, name, renewalDate)
                : new TicketProduct(id, name);
        product.ptId = json.optInt("ptId");
        if (json.has("kindCount")) {
            product.kind = new Kind(json.optInt("kindCount"));
        }
        if (json.has("selectedItemId")) {
            product.selection = new Selection(json.optLong("selectedItemId"));
        }
        return product;
    }

    public JSONObject toJson() {
        return JsonBundles.object("id", id, "name", name, "ptId", ptId,
                "kindCount", kind == null ? null : kind.count,
                "selectedItemId", selection == null ? null : selection.itemId);
    }
}

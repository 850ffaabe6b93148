package no.calvadex.mobile.db.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Which stored purchases to load: a kind, and optionally only the given purchase ids.
 */
public class PurchaseQuery {
    public enum Type {
        TICKETS,
        PICKUP_CODES
    }

    public Type type = Type.TICKETS;
    private final List<Long> purchases = new ArrayList<>();

    public List<Long> getPurchases() {
        return purchases;
    }

    /** Limits the query to these ids; an empty list means all. */
    public void setPurchases(List<Long> ids) {
        purchases.clear();
        purchases.addAll(ids);
    }
}

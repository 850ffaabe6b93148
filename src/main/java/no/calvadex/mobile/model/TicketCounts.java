package no.calvadex.mobile.model;

import org.json.JSONObject;

/**
 * How many travellers of each type a ticket is for. Type 1 is adults, type 2 children.
 * JSON: {"adults": n, "children": n}.
 */
public class TicketCounts {
    public static final int ADULTS = 1;
    public static final int CHILDREN = 2;

    private int adults;
    private int children;

    public TicketCounts() {
    }

    public TicketCounts(int adults, int children) {
        this.adults = adults;
        this.children = children;
    }

    public int getCount(int type) {
        return type == ADULTS ? adults : type == CHILDREN ? children : 0;
    }

    public void setCount(int type, int count) {
        if (type == ADULTS) {
            adults = count;
        } else if (type == CHILDREN) {
            children = count;
        }
    }

    /** True when at least one traveller is counted. */
    public boolean hasTravelers() {
        return adults + children > 0;
    }

    /** Same as {@link #hasTravelers()}: a ticket needs at least one traveller to be complete. */
    public boolean isComplete() {
        return hasTravelers();
    }

    public static TicketCounts fromJson(JSONObject json) {
        return json == null ? new TicketCounts()
                : new TicketCounts(json.optInt("adults"), json.optInt("children"));
    }

    public JSONObject toJson() {
        return JsonBundles.object("adults", adults, "children", children);
    }
}

package no.calvadex.mobile.data.query;

/**
 * Which stored tickets a ticket list loads and how: the mode, optional ticket ids and the list
 * options given to the long constructor. {@link #prepare()} turns the ids into an SQL selection
 * on the ticket's _id (values as parameters).
 */
public class ListConfig {

    public final int orderType;
    public final int limit;
    public final boolean includeActive;
    public final boolean includeExpired;
    public final boolean includeReceipts;
    public final boolean includeHidden;
    public final ListMode mode;
    /** Ticket ids to load; null loads all. {@link #ticketIds} is merged into it by prepare. */
    public long[] ids;
    public long[] ticketIds;
    public String selection;
    public String[] selectionArgs;

    public ListConfig(ListMode mode) {
        this(0, 0, true, true, false, false, mode);
    }

    public ListConfig(int orderType, int limit, boolean includeActive, boolean includeExpired,
                      boolean includeReceipts, boolean includeHidden, ListMode mode) {
        this.orderType = orderType;
        this.limit = limit;
        this.includeActive = includeActive;
        this.includeExpired = includeExpired;
        this.includeReceipts = includeReceipts;
        this.includeHidden = includeHidden;
        this.mode = mode;
    }

    public void prepare() {
        if (ticketIds != null) {
            ids = ticketIds;
        }
        if (ids == null) {
            selection = null;
            selectionArgs = null;
            return;
        }
        StringBuilder sb = new StringBuilder("_id IN (");
        selectionArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            selectionArgs[i] = String.valueOf(ids[i]);
        }
        selection = sb.append(')').toString();
    }
}

package no.calvadex.mobile.model;

/**
 * A traveller type a season ticket can be bought for (adult, child, senior, ...): its id and the
 * string resource of its name.
 */
public class TravelerType {
    public final int id;
    public final int nameRes;
    /** The same string resource as {@link #nameRes}. */
    public final int title;

    public TravelerType(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.title = nameRes;
    }
}

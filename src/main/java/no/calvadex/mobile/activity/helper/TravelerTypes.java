package no.calvadex.mobile.activity.helper;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.TravelerType;

/**
 * The traveller types a season ticket can be bought for, by the server's id.
 */
public final class TravelerTypes {
    public static final TravelerType ADULT = new TravelerType(1, R.string.adult);
    public static final TravelerType CHILD = new TravelerType(2, R.string.child);

    private TravelerTypes() {
    }

    /** The type with this id, or null for an unknown id. */
    public static TravelerType find(int id) {
        return id == ADULT.id ? ADULT : id == CHILD.id ? CHILD : null;
    }

    /** Same as {@link #find(int)}. */
    public static TravelerType fromId(int id) {
        return find(id);
    }
}

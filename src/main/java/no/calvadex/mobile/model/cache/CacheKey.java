package no.calvadex.mobile.model.cache;

import no.calvadex.mobile.loader.UpdateModes;

/** Which cached data set to load, and how fresh it must be. */
public class CacheKey {
    /** The data set names as constants of {@link CacheData.CacheType}. */
    public static final class Type {
        public static final CacheData.CacheType RECEIPT_SETTINGS = CacheData.CacheType.RECEIPT_SETTINGS;
        public static final CacheData.CacheType TICKET_NOTIFICATION_ALTERNATIVES =
                CacheData.CacheType.TICKET_NOTIFICATION_ALTERNATIVES;

        private Type() {
        }
    }

    public final CacheData.CacheType type;
    public final UpdateModes.UpdateMode updateMode;

    public CacheKey(CacheData.CacheType type, UpdateModes.UpdateMode updateMode) {
        this.type = type;
        this.updateMode = updateMode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && ((CacheKey) o).type == type && ((CacheKey) o).updateMode == updateMode;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (updateMode == null ? 0 : updateMode.hashCode());
    }
}

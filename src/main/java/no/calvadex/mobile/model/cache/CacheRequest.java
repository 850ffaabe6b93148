package no.calvadex.mobile.model.cache;

import no.calvadex.mobile.loader.UpdateModes;

/** A request for a cached data set; the same as a {@link CacheKey}. */
public class CacheRequest extends CacheKey {

    public CacheRequest(CacheData.CacheType type, UpdateModes.UpdateMode updateMode) {
        super(type, updateMode);
    }
}

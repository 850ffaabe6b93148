package no.calvadex.mobile.model.cache;

import android.content.Context;

/** A data set the app caches from the ticket server (e.g. the receipt settings). */
public interface CacheData {
    /** The cached data sets, by their key in the cache table (also the server request name). */
    enum CacheType {
        RECEIPT_SETTINGS("receipt_settings"), TICKET_NOTIFICATION_ALTERNATIVES("tna");

        public final String typeKey;

        CacheType(String typeKey) {
            this.typeKey = typeKey;
        }
    }

    /** Reads the data set of {@code key} from the cache or the server as its update mode says. Off the main thread. */
    static Object load(Context context, CacheKey key) throws Exception {
        return CacheStore.load(context, key);
    }
}

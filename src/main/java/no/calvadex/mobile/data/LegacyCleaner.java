package no.calvadex.mobile.data;

import android.content.Context;

import no.calvadex.mobile.db.DatabaseHelper;

/**
 * After the version 4 upgrade: removes the cached zone list, whose zones now live in the
 * ruter_zones table.
 */
public final class LegacyCleaner {
    private LegacyCleaner() {
    }

    public static void clean(Context context) {
        new DatabaseHelper(context).getWritableDatabase()
                .delete("cache", "type_key = ?", new String[]{"zones"});
    }
}

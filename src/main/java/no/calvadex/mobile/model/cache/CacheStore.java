package no.calvadex.mobile.model.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.app.prefs.ReceiptSettings;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.loader.UpdateModes;
import no.calvadex.mobile.model.TicketNotificationAlternatives;
import no.calvadex.mobile.model.cache.data.receipt.ReceiptSettingsData;
import no.calvadex.mobile.util.ConfigurationHelper;
import no.calvadex.mobile.util.ValueCipherV3;

/**
 * The cache table: one row per data set (type_key), its JSON encrypted with ValueCipherV3 and an
 * expiration in seconds. NORMAL_UPDATED uses a fresh row, else asks the server; WITH_FALLBACK asks
 * the server and falls back to the stored row. Answers from the server are stored for a day. The
 * receipt settings are asked for with the stored auto-receipt choice, kept as the row's version.
 */
final class CacheStore {
    private static final long LIFETIME_SECONDS = 24 * 60 * 60;

    private CacheStore() {
    }

    static Object load(Context context, CacheKey key) throws Exception {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        String stored = null;
        long expiration = 0;
        int version = key.type == CacheData.CacheType.RECEIPT_SETTINGS ? ReceiptSettings.getAutoReceipt(context) : 0;
        try (Cursor cursor = db.rawQuery("SELECT string, expiration FROM cache WHERE type_key = ? AND version = ?",
                new String[]{key.type.typeKey, String.valueOf(version)})) {
            if (cursor.moveToFirst()) {
                stored = ValueCipherV3.decrypt(cursor.getString(0), context);
                expiration = Long.parseLong(cursor.getString(1));
            }
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        if (stored != null && key.updateMode == UpdateModes.UpdateMode.NORMAL_UPDATED && expiration > nowSeconds) {
            return parse(key.type, new JSONObject(stored));
        }
        JSONObject fresh;
        try {
            fresh = ApiClient.call(context, key.type.typeKey, key.type == CacheData.CacheType.RECEIPT_SETTINGS
                    ? new JSONObject().put("autoReceipt", version) : null);
        } catch (ServiceError e) {
            if (stored != null && key.updateMode == UpdateModes.UpdateMode.WITH_FALLBACK) {
                return parse(key.type, new JSONObject(stored));
            }
            throw e;
        }
        ContentValues values = new ContentValues();
        values.put("type_key", key.type.typeKey);
        values.put("expiration", String.valueOf(nowSeconds + LIFETIME_SECONDS));
        values.put("version", version);
        values.put("language", ConfigurationHelper.getLanguage());
        values.put("string", ValueCipherV3.encrypt(fresh.toString(), context));
        db.delete("cache", "type_key = ?", new String[]{key.type.typeKey});
        db.insert("cache", null, values);
        return parse(key.type, fresh);
    }

    private static Object parse(CacheData.CacheType type, JSONObject json) {
        switch (type) {
            case RECEIPT_SETTINGS:
                return ReceiptSettingsData.fromJson(json);
            default:
                return new TicketNotificationAlternatives(json);
        }
    }
}

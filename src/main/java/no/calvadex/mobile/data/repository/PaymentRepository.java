package no.calvadex.mobile.data.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.db.PaymentCursorHolder;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.paymenttype.PaymentMethod;
import no.calvadex.mobile.model.paymenttype.PaymentTypeQuery;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.mobile.util.ValueCipherV3;

/**
 * Payment data for the payment screens: the payment types the server offers, and the saved
 * payment references (table payment_ref), each loaded in the background into a DataLoadCallback.
 */
public final class PaymentRepository {
    private PaymentRepository() {
    }

    /** Delivers a List of PaymentMethod from the server ("PaymentType/List"). */
    public static void loadPaymentTypes(Fragment fragment, PaymentTypeQuery query, DataLoadCallback callback) {
        AsyncRunner.run(fragment.requireContext(), callback, context -> {
            JSONArray types = ApiClient.call(context, "PaymentType/List",
                    new JSONObject().put("productId", query.productId)).getJSONArray("paymentTypes");
            List<PaymentMethod> methods = new ArrayList<>();
            for (int i = 0; i < types.length(); i++) {
                methods.add(PaymentMethod.fromJson(types.getJSONObject(i)));
            }
            return methods;
        });
    }

    /**
     * Delivers a PaymentCursorHolder over the saved references whose name matches nameFilter
     * (SQL LIKE; null for all), default first, their references decrypted (ValueCipherV3).
     * Columns from offset 1: name, ref, custom_name, expiry_millis (0: none stored).
     */
    public static void loadPaymentReferences(Fragment fragment, String nameFilter, DataLoadCallback callback) {
        AsyncRunner.run(fragment.requireContext(), callback, context -> {
            Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                    "SELECT _id, name, ref_enc, custom_name FROM payment_ref"
                            + " WHERE IFNULL(name, '') LIKE ? ORDER BY selected_default DESC, _id",
                    new String[]{nameFilter == null ? "%" : nameFilter});
            MatrixCursor refs = new MatrixCursor(new String[]{"_id", "name", "ref", "custom_name", "expiry_millis"});
            while (cursor.moveToNext()) {
                refs.addRow(new Object[]{cursor.getLong(0), cursor.getString(1),
                        ValueCipherV3.decrypt(cursor.getString(2), context), cursor.getString(3), 0L});
            }
            cursor.close();
            return new PaymentCursorHolder(refs, 1);
        });
    }

    /** Keeps a payment method for later purchases (table payment_ref, its reference encrypted). */
    public static void saveReference(Context context, PaymentReference reference) {
        ContentValues values = new ContentValues();
        values.put("name", reference.name);
        values.put("ref_enc", ValueCipherV3.encrypt(reference.ref, context));
        values.put("custom_name", reference.customName);
        new DatabaseHelper(context).getWritableDatabase().insert("payment_ref", null, values);
    }
}

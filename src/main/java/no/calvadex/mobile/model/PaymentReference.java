package no.calvadex.mobile.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.calvadex.mobile.model.purchase.payment.PaymentInfo;

/**
 * A saved payment method (a stored card or agreement): its display name, the user's own name for
 * it, the provider's reference and when it expires (epoch millis, 0 = never). Read from the
 * payment_ref table as the columns name, ref_enc, custom_name, expiry_millis from a given offset;
 * its Bundle holds "name", "ref", "customName" and "expiryMillis" (and no "kind", which is how
 * {@link PaymentInfo#fromBundle} tells it apart).
 */
public class PaymentReference extends PaymentInfo {
    /** A reference this close to its expiry counts as expiring soon. */
    public static final long EXPIRING_SOON_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public final String name;
    public final String ref;
    public final String customName;
    public final long expiryMillis;

    public PaymentReference(String name, String ref, String customName, long expiryMillis) {
        this.name = name;
        this.ref = ref;
        this.customName = customName;
        this.expiryMillis = expiryMillis;
    }

    /** Reads the current row of a cursor whose payment columns start at {@code offset}. */
    public PaymentReference(Cursor cursor, int offset) {
        this(cursor.getString(offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getLong(offset + 3));
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public PaymentReference(Bundle bundle) {
        this(bundle.getString("name"), bundle.getString("ref"), bundle.getString("customName"),
                bundle.getLong("expiryMillis"));
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("ref", ref);
        bundle.putString("customName", customName);
        bundle.putLong("expiryMillis", expiryMillis);
        return bundle;
    }

    /** The user's name for the method if set, else its display name. */
    public String getName(Context context) {
        return TextUtils.isEmpty(customName) ? name : customName;
    }

    /** The expiry as month/year, e.g. "09/27". */
    public String getExpiryText() {
        return new SimpleDateFormat("MM/yy", Locale.US).format(new Date(expiryMillis));
    }

    /** Whether the method expires within {@link #EXPIRING_SOON_MILLIS} (or has expired). */
    public boolean isExpiringSoon() {
        return expiryMillis != 0 && expiryMillis - System.currentTimeMillis() < EXPIRING_SOON_MILLIS;
    }

    /** Two references are equal when they name the same provider reference. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PaymentReference && TextUtils.equals(ref, ((PaymentReference) other).ref);
    }

    @Override
    public int hashCode() {
        return ref == null ? 0 : ref.hashCode();
    }
}

package no.calvadex.mobile.storage.local;

import android.content.Context;
import android.preference.PreferenceManager;

import no.calvadex.mobile.model.EmailAddress;

/**
 * The e-mail address receipts are sent to. Reads never return null: no address gives an empty
 * {@link EmailAddress}.
 */
public final class EmailStorage {

    static final String KEY = "receipt.emailAddress";

    private EmailStorage() {
    }

    public static void saveEmailAddress(EmailAddress address, Context context) {
        saveEmail(address.email, context);
    }

    /** Stores the address text ("" removes it). */
    public static void saveEmail(String email, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, email).apply();
    }

    public static EmailAddress readEmailAddress(Context context) {
        String email = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "");
        return email.isEmpty() ? EmailAddress.newEmptyInstance() : new EmailAddress(email);
    }

    /** Same as {@link #readEmailAddress}. */
    public static EmailAddress getEmailAddress(Context context) {
        return readEmailAddress(context);
    }

    /** Same as {@link #readEmailAddress}. */
    public static EmailAddress get(Context context) {
        return readEmailAddress(context);
    }
}

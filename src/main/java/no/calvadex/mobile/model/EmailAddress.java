package no.calvadex.mobile.model;

import android.os.Bundle;

/**
 * The e-mail address receipts are sent to ("" = none). {@link #email} and {@link #address} both
 * hold it. Its Bundle holds it under "email".
 */
public class EmailAddress {
    /** The result extra an e-mail address is returned under. */
    public static final String BUNDLE_KEY = "EmailAddress";
    /** Same as {@link #BUNDLE_KEY}. */
    public static final String KEY = BUNDLE_KEY;

    public final String email;
    /** The same value as {@link #email}. */
    public final String address;

    public EmailAddress(String email) {
        this.email = email == null ? "" : email;
        this.address = this.email;
    }

    /** Reads a {@link #createBundle()} Bundle. */
    public EmailAddress(Bundle bundle) {
        this(bundle.getString("email"));
    }

    public static EmailAddress newEmptyInstance() {
        return new EmailAddress("");
    }

    public boolean hasEmail() {
        return !email.isEmpty();
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        return bundle;
    }

    /** Same as {@link #createBundle()}. */
    public Bundle bundle() {
        return createBundle();
    }

    @Override
    public String toString() {
        return email;
    }
}

package no.calvadex.mobile.model;

import android.os.Bundle;

/**
 * The password a password dialog returns; its Bundle holds it under "password".
 */
public class PasswordResult {
    public final String password;

    public PasswordResult(String password) {
        this.password = password;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public PasswordResult(Bundle bundle) {
        this(bundle.getString("password"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("password", password);
        return bundle;
    }
}

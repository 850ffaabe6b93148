package no.calvadex.mobile.model.phone;

import android.os.Bundle;

/** The country of the SIM card, for the phone number form: ISO code and dialling code. Bundle keys "iso", "dialCode". */
public class SimCountry {
    public final String iso;
    public final String dialCode;

    public SimCountry(Bundle bundle) {
        iso = bundle == null ? null : bundle.getString("iso");
        dialCode = bundle == null ? null : bundle.getString("dialCode");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("iso", iso);
        bundle.putString("dialCode", dialCode);
        return bundle;
    }
}

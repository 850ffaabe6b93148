package no.calvadex.mobile.model.paymenttype;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** A payment method paid in another app, which the Play Store can install or upgrade. */
public class PlayStorePaymentType extends PaymentMethod {

    PlayStorePaymentType(Bundle bundle) {
        super(bundle);
    }

    /** Opens the app's page in the Play Store. */
    public Intent getStoreIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
    }
}

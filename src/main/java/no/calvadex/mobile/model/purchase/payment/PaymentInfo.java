package no.calvadex.mobile.model.purchase.payment;

import android.os.Bundle;

import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.paymenttype.PaymentMethod;

/**
 * How an order is paid: a newly chosen method ({@link SelectedPaymentResult}) or a saved card
 * ({@link PaymentReference}). Travels as a Bundle whose "kind" ("selected") tells them apart; a
 * Bundle without it is a PaymentReference.
 */
public abstract class PaymentInfo {
    protected static final String KIND = "kind";

    public abstract Bundle toBundle();

    /** The payment method, or null when it is not known (a saved card). */
    public PaymentMethod getPaymentMethod() {
        return null;
    }

    public static PaymentInfo fromBundle(Bundle bundle) {
        if (SelectedPaymentResult.KIND_SELECTED.equals(bundle.getString(KIND))) {
            return new SelectedPaymentResult(bundle);
        }
        return new PaymentReference(bundle);
    }
}

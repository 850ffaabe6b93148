package no.calvadex.mobile.model.purchase.payment;

import android.os.Bundle;

import no.calvadex.mobile.model.paymenttype.PaymentMethod;

/**
 * A payment method the user just chose, and whether to save it for later.
 * Bundle: "kind" = "selected", "method" (PaymentMethod bundle), "save".
 */
public class SelectedPaymentResult extends PaymentInfo {
    static final String KIND_SELECTED = "selected";

    public final PaymentMethod paymentMethod;
    public final boolean save;

    public SelectedPaymentResult(PaymentMethod paymentMethod, boolean save) {
        this.paymentMethod = paymentMethod;
        this.save = save;
    }

    SelectedPaymentResult(Bundle bundle) {
        this(PaymentMethod.fromBundle(bundle.getBundle("method")), bundle.getBoolean("save"));
    }

    @Override
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KIND, KIND_SELECTED);
        bundle.putBundle("method", paymentMethod.toBundle());
        bundle.putBoolean("save", save);
        return bundle;
    }
}

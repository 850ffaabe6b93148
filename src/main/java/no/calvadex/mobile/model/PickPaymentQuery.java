package no.calvadex.mobile.model;

import android.os.Bundle;

import no.calvadex.mobile.model.paymenttype.PaymentTypeQuery;

/**
 * What the pick-payment screen lists: its mode (passed on to the new-payment screen), the query
 * for new payment types, the filter for saved references (null = all) and the reference to mark
 * as current (or null). Its Bundle holds "mode", "paymentTypeQuery", "paymentRefsQuery" and
 * "selectedReference".
 */
public class PickPaymentQuery {
    public static final String EXTRA_QUERY = "PickPaymentQuery";

    public final int mode;
    public final PaymentTypeQuery paymentTypeQuery;
    public final String paymentRefsQuery;
    public final PaymentReference selectedReference;

    public PickPaymentQuery(int mode, PaymentTypeQuery paymentTypeQuery, String paymentRefsQuery,
            PaymentReference selectedReference) {
        this.mode = mode;
        this.paymentTypeQuery = paymentTypeQuery;
        this.paymentRefsQuery = paymentRefsQuery;
        this.selectedReference = selectedReference;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public PickPaymentQuery(Bundle bundle) {
        this(bundle.getInt("mode"), new PaymentTypeQuery(bundle.getBundle("paymentTypeQuery")),
                bundle.getString("paymentRefsQuery"),
                bundle.containsKey("selectedReference")
                        ? new PaymentReference(bundle.getBundle("selectedReference")) : null);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putBundle("paymentTypeQuery", paymentTypeQuery.toBundle());
        bundle.putString("paymentRefsQuery", paymentRefsQuery);
        if (selectedReference != null) {
            bundle.putBundle("selectedReference", selectedReference.toBundle());
        }
        return bundle;
    }
}

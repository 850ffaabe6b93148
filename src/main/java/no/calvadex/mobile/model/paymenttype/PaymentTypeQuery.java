package no.calvadex.mobile.model.paymenttype;

import android.os.Bundle;

/** Which payment methods to list: those offered for a product (0 = any product). Bundle key "productId". */
public class PaymentTypeQuery {
    public static final String EXTRA_QUERY = "PaymentTypeQuery";

    public final int productId;

    public PaymentTypeQuery(int productId) {
        this.productId = productId;
    }

    public PaymentTypeQuery(Bundle bundle) {
        this(bundle == null ? 0 : bundle.getInt("productId"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("productId", productId);
        return bundle;
    }
}

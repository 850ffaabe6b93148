package no.calvadex.mobile.model.order.purchase;

import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.repository.purchase.PurchaseDetails;

/** An order sent for payment: what is bought and how it is paid. */
public class PurchaseOrder {
    public final PurchaseDetails details;
    public final PaymentInfo payment;

    public PurchaseOrder(PurchaseDetails details, PaymentInfo payment) {
        this.details = details;
        this.payment = payment;
    }
}

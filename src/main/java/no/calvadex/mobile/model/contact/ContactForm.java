package no.calvadex.mobile.model.contact;

import android.os.Bundle;

/** A customer-service contact form; it may carry the list of tickets to pick receipts from (key "receiptList"). */
public class ContactForm {
    private final ReceiptList receiptList;

    public ContactForm(Bundle bundle) {
        Bundle list = bundle == null ? null : bundle.getBundle("receiptList");
        receiptList = list == null ? null : new ReceiptList(list);
    }

    public ReceiptList getReceiptList() {
        return receiptList;
    }
}

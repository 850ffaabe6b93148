package no.calvadex.mobile.model.status;

import no.calvadex.mobile.R;

/** State of a pickup code, with the string and colour resources of its status badge. */
public enum PurchaseStatus {
    UNUSED(R.string.purchase_status_unused, R.color.purchase_status_unused),
    USED(R.string.purchase_status_used, R.color.purchase_status_inactive),
    CANCELLED(R.string.purchase_status_cancelled, R.color.purchase_status_inactive),
    EXPIRED(R.string.purchase_status_expired, R.color.purchase_status_inactive);

    public final int label;
    public final int color;

    PurchaseStatus(int label, int color) {
        this.label = label;
        this.color = color;
    }
}

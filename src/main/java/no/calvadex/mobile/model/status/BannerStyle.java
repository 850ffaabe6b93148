package no.calvadex.mobile.model.status;

import no.calvadex.mobile.R;

/** Colour of the banner strip on a purchase summary panel: unused codes versus everything else. */
public enum BannerStyle {
    UNUSED(R.color.purchase_status_unused),
    INVALID(R.color.purchase_status_inactive);

    public final int colorRes;

    BannerStyle(int colorRes) {
        this.colorRes = colorRes;
    }
}

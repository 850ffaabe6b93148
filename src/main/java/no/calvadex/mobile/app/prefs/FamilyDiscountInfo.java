package no.calvadex.mobile.app.prefs;

import android.content.Context;

import no.calvadex.mobile.data.prefs.FamilyDiscount;

/**
 * The family discount "do not show again" choice, as the database upgrade sets it (stored by
 * {@link FamilyDiscount}).
 */
public final class FamilyDiscountInfo {

    private FamilyDiscountInfo() {
    }

    public static void setDoNotShowAgain(Context context) {
        FamilyDiscount.disableReminder(context);
    }
}

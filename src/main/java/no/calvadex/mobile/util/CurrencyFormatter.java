package no.calvadex.mobile.util;

import android.content.Context;

/**
 * An amount (price, card balance) in kroner for display, as {@link PriceFormatter} writes it.
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    public static String format(double amount, Context context) {
        return PriceFormatter.format(amount, context);
    }
}

package no.calvadex.mobile.util;

import android.content.Context;

/**
 * Prices in Norwegian kroner for display ("45,00 kr") and for screen readers ("45,00 kroner").
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String format(double price, Context context) {
        return String.format(DrawableUtils.NORWEGIAN_LOCALE, "%.2f kr", price);
    }

    public static String formatForAccessibility(double price, Context context) {
        return String.format(DrawableUtils.NORWEGIAN_LOCALE, "%.2f kroner", price);
    }

    /** Same as {@link #formatForAccessibility}. */
    public static String describe(double price, Context context) {
        return formatForAccessibility(price, context);
    }
}

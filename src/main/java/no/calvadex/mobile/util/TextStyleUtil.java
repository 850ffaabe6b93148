package no.calvadex.mobile.util;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * The look of codes the user reads out or types: fixed-width, bold, spaced letters.
 */
public final class TextStyleUtil {

    private TextStyleUtil() {
    }

    public static void applyTextStyles(LayoutInflater inflater, TextView textView) {
        textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        textView.setLetterSpacing(0.1f);
    }
}

package no.calvadex.mobile.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Marks a tab label active (selected, bold) or inactive.
 */
public final class TabStyler {

    private TabStyler() {
    }

    public static void styleTab(boolean active, TextView tab) {
        tab.setSelected(active);
        tab.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** Same as {@link #styleTab}. */
    public static void style(boolean active, TextView tab) {
        styleTab(active, tab);
    }

    /** Same as {@link #styleTab}. */
    public static void setSelected(boolean active, TextView tab) {
        styleTab(active, tab);
    }

    /** Same as {@link #styleTab}. */
    public static void applyStyle(boolean active, TextView tab) {
        styleTab(active, tab);
    }
}

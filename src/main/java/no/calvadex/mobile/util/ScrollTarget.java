package no.calvadex.mobile.util;

import android.widget.ScrollView;

/**
 * The scroll view a scroll calculation works in (may be null when the screen has none).
 */
public class ScrollTarget {
    public final ScrollView scrollView;

    public ScrollTarget(ScrollView scrollView) {
        this.scrollView = scrollView;
    }
}

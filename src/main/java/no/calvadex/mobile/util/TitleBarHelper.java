/*
 * Writes a string resource into a header row: setTitle asks findText for the first TextView,
 * searched depth-first in child order, and leaves the row unchanged when it holds none.
 */
package no.calvadex.mobile.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts a title into a header row (the row itself, or its first text view).
 */
public final class TitleBarHelper {

    private TitleBarHelper() {
    }

    public static void setTitle(View titleBar, int stringRes) {
        TextView title = findText(titleBar);
        if (title != null) {
            title.setText(stringRes);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A nested group is searched completely before its later siblings, so in a row of
            // [icon, group[label], text] the label is the one that gets the title.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

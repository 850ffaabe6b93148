package no.calvadex.mobile.util;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for a screen's root view: keyboard, focus and layout animation.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Lets the root take focus, so no input field grabs it (and opens the keyboard) on start. */
    public static void setupRootView(View root) {
        root.setFocusableInTouchMode(true);
        root.requestFocus();
    }

    /** Animates views appearing and disappearing in the group. */
    public static void applyLayoutStyle(ViewGroup group) {
        group.setLayoutTransition(new LayoutTransition());
    }
}

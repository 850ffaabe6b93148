package no.calvadex.mobile.util.transition;

import android.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Runs view changes with the platform's automatic transition on the root.
 */
public final class ViewTransitionUtils {

    private ViewTransitionUtils() {
    }

    public static void runWithTransition(ViewGroup root, Runnable changes) {
        TransitionManager.beginDelayedTransition(root);
        changes.run();
    }
}

package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.util.ProgressBarDialog;

/**
 * The splash screen's progress dialog for the database upgrade, starting at the given step.
 */
public class ProgressBarCallback extends ProgressBarDialog {
    public ProgressBarCallback(SplashFragment fragment, int progress, int max) {
        setCancelable(false);
        setMax(max);
        setProgress(progress);
    }
}

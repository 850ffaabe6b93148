package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;

/**
 * Splash dialog telling that the database upgrade failed; closing it closes the app.
 */
public class MessageDialogCallback extends SplashMessageDialog {

    public MessageDialogCallback(SplashFragment fragment) {
        super(fragment, R.string.upgrade_failed);
    }

    @Override
    void onClosed() {
        fragment.finishActivity();
    }
}

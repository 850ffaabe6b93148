package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Restore button of the manual section: asks for the other install's password.
 */
public class ManualButtonClickListener implements View.OnClickListener {
    private final RestoreFragment fragment;

    public ManualButtonClickListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPasswordDialog();
    }
}

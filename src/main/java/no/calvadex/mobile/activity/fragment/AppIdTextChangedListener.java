package no.calvadex.mobile.activity.fragment;

import android.view.View;

import no.calvadex.mobile.view.module.FormattedTextInput;

/**
 * App id input of the restore screen: keeps the restore button in step with the input, and
 * "done" on a valid id asks for the password.
 */
public class AppIdTextChangedListener implements FormattedTextInput.TextChangedListener {
    private final RestoreFragment fragment;

    public AppIdTextChangedListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged() {
        View root = fragment.getView();
        if (root != null) {
            RestoreFragment.updateManualButton(root);
        }
    }

    @Override
    public void onDone() {
        if (fragment.appIdInput != null && fragment.appIdInput.isInputValid()) {
            fragment.showPasswordDialog();
        }
    }
}

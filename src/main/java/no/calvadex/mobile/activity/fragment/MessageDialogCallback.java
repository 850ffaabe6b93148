package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.R;

/**
 * Splash dialog telling that the database upgrade failed; closing it closes the app.
 */
public class MessageDialogCallback extends DialogFragment {
    private final SplashFragment fragment;

    public MessageDialogCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.g3b_upgrade_failed)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragment.isAdded()) {
            fragment.finishActivity();
        }
    }
}

package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.R;

/**
 * Splash dialog showing one message with an OK button; the subclass says what closing it does.
 */
abstract class SplashMessageDialog extends DialogFragment {
    final SplashFragment fragment;
    private final int messageId;

    SplashMessageDialog(SplashFragment fragment, int messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    /** Called on dismiss while the splash fragment is still added. */
    abstract void onClosed();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragment.isAdded()) {
            onClosed();
        }
    }
}

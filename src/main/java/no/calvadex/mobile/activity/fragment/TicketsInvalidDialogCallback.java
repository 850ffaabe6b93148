package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.R;

/**
 * Splash dialog telling that stored tickets are no longer valid; closing it opens the home screen.
 */
public class TicketsInvalidDialogCallback extends DialogFragment {
    private final SplashFragment fragment;

    public TicketsInvalidDialogCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.g3b_tickets_invalid)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragment.isAdded()) {
            TicketSummaryListener.openHome(fragment);
        }
    }
}

/*
 * A dialog fragment whose dialog is an alert holding one horizontal row: an indeterminate spinner
 * followed by the upgrading text.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.R;

/**
 * The splash screen's spinner while the database upgrade runs without known steps.
 */
public class ProgressSpinnerCallback extends DialogFragment {
    public ProgressSpinnerCallback(SplashFragment fragment) {
        // Because it is not cancelable, back presses and taps outside cannot close it; it stays
        // until it is dismissed in code.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setText(R.string.upgrading);
        row.addView(text);
        return new AlertDialog.Builder(requireContext()).setView(row).create();
    }
}

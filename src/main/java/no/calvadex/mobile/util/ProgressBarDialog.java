package no.calvadex.mobile.util;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a horizontal progress bar (e.g. while the database is upgraded). Set the maximum
 * before it is shown; move it with {@link #setProgress}.
 */
public class ProgressBarDialog extends DialogFragment {

    private ProgressBar bar;
    private int progress;
    private int max = 100;

    public void setMax(int max) {
        this.max = max;
        if (bar != null) {
            bar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(max);
        bar.setProgress(progress);
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setView(bar).create();
    }
}

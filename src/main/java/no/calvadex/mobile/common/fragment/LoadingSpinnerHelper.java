package no.calvadex.mobile.common.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A "loading" row (spinner and text) that a screen puts in its layout; hidden until shown.
 */
public class LoadingSpinnerHelper {
    public final View view;

    public LoadingSpinnerHelper(Fragment fragment, int stringRes) {
        LinearLayout row = new LinearLayout(fragment.requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(fragment.requireContext()));
        TextView text = new TextView(fragment.requireContext());
        text.setText(stringRes);
        row.addView(text);
        row.setVisibility(View.GONE);
        view = row;
    }
}

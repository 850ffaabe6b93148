/*
 * Turns the shared form layout into a single switch by hiding the info text, both inputs and the
 * done button. The switch starts from the stored auto-receipt value and writes each change
 * straight back, so there is no save step.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ReceiptSettingsActivity;
import no.calvadex.mobile.app.prefs.ReceiptSettings;

/**
 * Receipt settings: whether receipts are sent automatically by e-mail (mode 1) or not (0).
 */
public class ReceiptSettingsFragment extends Fragment {
    public static Intent createActivityIntent(Context context) {
        return new Intent(context, ReceiptSettingsActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        root.findViewById(R.id.form_info_txt).setVisibility(View.GONE);
        root.findViewById(R.id.first_input).setVisibility(View.GONE);
        root.findViewById(R.id.second_input).setVisibility(View.GONE);
        root.findViewById(R.id.done_btn).setVisibility(View.GONE);
        CompoundButton auto = root.findViewById(R.id.form_switch);
        auto.setText(R.string.auto_receipts);
        // Any nonzero stored value counts as on, so 1 or 2 both check the switch, while turning it
        // off always writes 0.
        auto.setChecked(ReceiptSettings.getAutoReceipt(inflater.getContext()) != 0);
        // The listener is attached after setChecked, so setting the initial state does not trigger
        // a write.
        auto.setOnCheckedChangeListener((button, checked) ->
                ReceiptSettings.setAutoReceipt(checked ? 1 : 0, button.getContext()));
        return root;
    }
}

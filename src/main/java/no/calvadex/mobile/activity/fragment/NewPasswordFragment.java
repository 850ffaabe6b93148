/*
 * Reuses the shared form layout as a two-field password entry: both inputs are masked, the switch
 * is hidden and the done button becomes Save. Tapping Save compares the two entries. Only when
 * they are non-empty and equal does it record the current time in the purchase state store, hand
 * the password back to the calling activity and close it.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.NewPasswordActivity;
import no.calvadex.mobile.app.store.PurchaseStateStore;

/**
 * Asks for a new password (twice) for moving tickets to another device; returns RESULT_OK with
 * the password under "password" once both entries match, noting the time it was set.
 */
public class NewPasswordFragment extends Fragment {
    /** Which password is set. */
    public enum PasswordMode {
        NEW_PASSWORD_PRIMARY, NEW_PASSWORD_SECONDARY
    }

    public static Intent createActivityIntent(Context context, PasswordMode mode) {
        // The key is the enum's class name and the value is the constant's name, so a reader has
        // to map the string back with valueOf, and renaming a constant changes what is sent.
        return new Intent(context, NewPasswordActivity.class).putExtra(PasswordMode.class.getName(), mode.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        ((TextView) root.findViewById(R.id.form_info_txt)).setText(R.string.new_password_info);
        final EditText first = root.findViewById(R.id.first_input);
        final EditText second = root.findViewById(R.id.second_input);
        first.setHint(R.string.password_hint);
        second.setHint(R.string.password_repeat_hint);
        first.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.findViewById(R.id.form_switch).setVisibility(View.GONE);
        TextView save = root.findViewById(R.id.done_btn);
        save.setText(R.string.save);
        save.setOnClickListener(v -> {
            String password = first.getText().toString();
            // An empty first entry is refused even when both are empty. For example, "" with ""
            // fails and "abc" with "abd" fails, while "abc" typed twice passes. The error always
            // appears on the repeat field.
            if (TextUtils.isEmpty(password) || !password.equals(second.getText().toString())) {
                second.setError(getString(R.string.invalid_selection));
                return;
            }
            // The time is stored before the result is set, so it is recorded whenever a matching
            // password is accepted, even though the password itself is not stored by this screen.
            PurchaseStateStore.setTimestamp(getContext(), System.currentTimeMillis());
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("password", password));
            getActivity().finish();
        });
        return root;
    }
}

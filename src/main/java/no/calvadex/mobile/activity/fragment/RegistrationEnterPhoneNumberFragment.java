package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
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

/**
 * Phone registration: enter the phone number; returns RESULT_OK with it under "phoneNumber". The
 * enums say where the registration started.
 */
public class RegistrationEnterPhoneNumberFragment extends Fragment {
    /** Started from restoring tickets. */
    public enum RegistrationExtras {
        RESTORE_TYPE, RESTORE_SUMMARY;

        /** The extra under which the starting point's name is passed. */
        public static String getExtraKey() {
            return RegistrationExtras.class.getName();
        }
    }

    /** Started from the settings. */
    public enum EntryPoint {
        SETTINGS_PAGE
    }

    /** Started from a pickup code. */
    public enum Source {
        PICKUP_CODE_VIEW
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        ((TextView) root.findViewById(R.id.form_info_txt)).setText(R.string.phone_number_info);
        final EditText number = root.findViewById(R.id.first_input);
        number.setHint(R.string.phone_number_hint);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        root.findViewById(R.id.second_input).setVisibility(View.GONE);
        root.findViewById(R.id.form_switch).setVisibility(View.GONE);
        TextView next = root.findViewById(R.id.done_btn);
        next.setText(R.string.next);
        next.setOnClickListener(v -> {
            String phoneNumber = number.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                number.setError(getString(R.string.invalid_selection));
                return;
            }
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("phoneNumber", phoneNumber));
            getActivity().finish();
        });
        return root;
    }
}

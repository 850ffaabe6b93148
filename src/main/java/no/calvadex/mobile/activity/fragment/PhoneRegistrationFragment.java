/*
 * Shows an explanation built from the shared form layout, with both inputs and the switch hidden
 * so that only a Register button remains. Tapping it opens phone number entry with a copy of this
 * activity's extras, so the starting point written by the intent builders reaches that screen.
 * When that screen returns RESULT_OK under request code 1, its data becomes this activity's result
 * unchanged and the activity closes. Any other result goes to the default handling.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PhoneRegistrationActivity;
import no.calvadex.mobile.activity.RegistrationEnterPhoneNumberActivity;

/**
 * Start of phone registration: explains it and opens the phone number entry; returns RESULT_OK
 * once a number was entered. The starting point travels along under
 * RegistrationExtras.getExtraKey().
 */
public class PhoneRegistrationFragment extends Fragment {
    /**
     * This is the single instance through which callers reach the companion builders; its private
     * constructor keeps it the only one.
     */
    public static final Companion Companion = new Companion();

    /** Builds the intents that open this screen. */
    public static final class Companion {
        private Companion() {
        }

        public Intent createIntent(Context context, RegistrationEnterPhoneNumberFragment.EntryPoint entryPoint) {
            return intent(context, entryPoint.name());
        }

        public Intent createActivityIntent(Context context, RegistrationEnterPhoneNumberFragment.RegistrationExtras extras) {
            return intent(context, extras.name());
        }
    }

    public static Intent createIntent(Context context, RegistrationEnterPhoneNumberFragment.Source source) {
        return intent(context, source.name());
    }

    /**
     * All three builders use one extra key and differ only in the enum they take. The receiver
     * therefore sees just a name string, such as "SETTINGS_PAGE" or "RESTORE_TYPE", and can tell
     * the enums apart only by that name.
     */
    private static Intent intent(Context context, String startedFrom) {
        return new Intent(context, PhoneRegistrationActivity.class)
                .putExtra(RegistrationEnterPhoneNumberFragment.RegistrationExtras.getExtraKey(), startedFrom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        ((TextView) root.findViewById(R.id.form_info_txt)).setText(R.string.phone_registration_info);
        root.findViewById(R.id.first_input).setVisibility(View.GONE);
        root.findViewById(R.id.second_input).setVisibility(View.GONE);
        root.findViewById(R.id.form_switch).setVisibility(View.GONE);
        TextView register = root.findViewById(R.id.done_btn);
        register.setText(R.string.register);
        register.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), RegistrationEnterPhoneNumberActivity.class);
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Request code 1 must match the check in onActivityResult; with any other code, a
            // successful entry would not close this screen.
            startActivityForResult(intent, 1);
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

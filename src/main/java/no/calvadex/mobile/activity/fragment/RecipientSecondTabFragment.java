package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.DrawableUtils;

/**
 * The "someone else" tab of the pickup-code recipient screen: a phone number (national numbers
 * are read as Norwegian), refused while empty or invalid; a valid one is returned with RESULT_OK
 * in E.164 form under {@link #RECIPIENT_E164}. Swiping between the tabs is off while it is typed.
 */
public class RecipientSecondTabFragment extends Fragment {
    public static final String RECIPIENT_E164 = "recipient_e164";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recipient_number_fragment, container, false);
        final EditText number = root.findViewById(R.id.recipient_number_edit);
        number.setOnFocusChangeListener((v, hasFocus) ->
                ((PickupCodeRecipientFragment) getParentFragment()).setSwipeEnabled(!hasFocus));
        root.findViewById(R.id.recipient_btn).setOnClickListener(v -> {
            String e164 = PhoneNumberUtils.formatNumberToE164(number.getText().toString().trim(),
                    DrawableUtils.NORWEGIAN_LOCALE.getCountry());
            if (e164 == null) {
                number.setError(getString(R.string.invalid_phone_number));
                return;
            }
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(RECIPIENT_E164, e164));
            getActivity().finish();
        });
        return root;
    }
}

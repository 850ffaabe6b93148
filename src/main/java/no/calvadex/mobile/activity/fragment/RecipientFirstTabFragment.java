package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;

/**
 * The "me" tab of the pickup-code recipient screen: the code is sent to this user, so the screen
 * returns RESULT_OK with no recipient number.
 */
public class RecipientFirstTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recipient_tab_fragment, container, false);
        root.findViewById(R.id.recipient_btn).setOnClickListener(v -> {
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        });
        return root;
    }
}

package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;

/**
 * A tab of the pickup-code recipient screen.
 */
public class RecipientSecondTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.g3b_recipient_tab_fragment, container, false);
        ((TextView) root.findViewById(R.id.g3b_recipient_txt)).setText(R.string.g3b_recipient_second_tab_text);
        return root;
    }
}

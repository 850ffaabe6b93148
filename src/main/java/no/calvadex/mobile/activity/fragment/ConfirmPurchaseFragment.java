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
import no.calvadex.mobile.activity.ConfirmPurchaseActivity;
import no.calvadex.mobile.repository.purchase.PurchaseDetails;

/**
 * Confirms a purchase (e.g. a renewal): shows it and returns RESULT_OK with the purchase
 * ("PurchaseDetails", its JSON text) when confirmed.
 */
public class ConfirmPurchaseFragment extends Fragment {
    private static final String PURCHASE_DETAILS = "PurchaseDetails";

    public static Intent createActivityIntent(Context context, PurchaseDetails details) {
        return new Intent(context, ConfirmPurchaseActivity.class).putExtra(PURCHASE_DETAILS, details.json.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.g3b_form_fragment, container, false);
        ((TextView) root.findViewById(R.id.g3b_info_txt)).setText(R.string.g3b_confirm_purchase_info);
        root.findViewById(R.id.g3b_first_input).setVisibility(View.GONE);
        root.findViewById(R.id.g3b_second_input).setVisibility(View.GONE);
        root.findViewById(R.id.g3b_switch).setVisibility(View.GONE);
        TextView confirm = root.findViewById(R.id.g3b_done_btn);
        confirm.setText(R.string.g3b_confirm);
        confirm.setOnClickListener(v -> {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(PURCHASE_DETAILS,
                    getActivity().getIntent().getStringExtra(PURCHASE_DETAILS)));
            getActivity().finish();
        });
        return root;
    }
}

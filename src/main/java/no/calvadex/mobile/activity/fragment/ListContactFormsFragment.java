package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ListContactFormsActivity;
import no.calvadex.mobile.activity.PickReceiptsActivity;

/**
 * Contact customer service: the ways to get in touch about a ticket or receipt. The receipts form
 * opens Pick receipts with a ContactForm bundle carrying its receipt list.
 */
public class ListContactFormsFragment extends Fragment {
    public static Intent createActivityIntent(Context context) {
        return new Intent(context, ListContactFormsActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.g3b_form_fragment, container, false);
        ((TextView) root.findViewById(R.id.g3b_info_txt)).setText(R.string.g3b_contact_forms_info);
        root.findViewById(R.id.g3b_first_input).setVisibility(View.GONE);
        root.findViewById(R.id.g3b_second_input).setVisibility(View.GONE);
        root.findViewById(R.id.g3b_switch).setVisibility(View.GONE);
        Button receipts = root.findViewById(R.id.g3b_done_btn);
        receipts.setText(R.string.title_receipt_settings);
        receipts.setOnClickListener(v -> {
            Bundle contactForm = new Bundle();
            contactForm.putBundle("receiptList", new Bundle());
            startActivity(new Intent(v.getContext(), PickReceiptsActivity.class).putExtra("ContactForm", contactForm));
        });
        return root;
    }
}

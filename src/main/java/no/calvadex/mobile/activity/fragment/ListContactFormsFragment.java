/*
 * Reuses the generic form layout as a contact screen: it hides both inputs and the switch and
 * turns the done button into a receipts button. That button sends a ContactForm bundle to the
 * receipt picker. onActivityResult stores the returned bundle and reads the picked receipts from
 * its receiptList selection. It then lists their names, one per line, in the first input and makes
 * that input visible. Because the bundle is kept in a field, the next pick starts from the last
 * result.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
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
 * opens Pick receipts with a ContactForm bundle carrying its receipt list; the form comes back
 * with the picked receipts in the list's selection, and they are shown on the form.
 */
public class ListContactFormsFragment extends Fragment {
    /**
     * Request code that onActivityResult checks before reading a result.
     */
    private static final int PICK_RECEIPTS = 1;
    /**
     * Null until the first tap; afterwards it holds the bundle last sent to or returned by the
     * picker.
     */
    private Bundle contactForm;

    public static Intent createActivityIntent(Context context) {
        return new Intent(context, ListContactFormsActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_fragment, container, false);
        ((TextView) root.findViewById(R.id.form_info_txt)).setText(R.string.contact_forms_info);
        // Hidden until receipts have been picked; onActivityResult makes it visible again.
        root.findViewById(R.id.first_input).setVisibility(View.GONE);
        root.findViewById(R.id.second_input).setVisibility(View.GONE);
        root.findViewById(R.id.form_switch).setVisibility(View.GONE);
        Button receipts = root.findViewById(R.id.done_btn);
        receipts.setText(R.string.title_receipt_settings);
        receipts.setOnClickListener(v -> {
            // Created on first use with an empty receiptList, so the picker always gets that
            // nested bundle.
            if (contactForm == null) {
                contactForm = new Bundle();
                contactForm.putBundle("receiptList", new Bundle());
            }
            startActivityForResult(new Intent(v.getContext(), PickReceiptsActivity.class).putExtra("ContactForm", contactForm), PICK_RECEIPTS);
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, a cancel, a missing intent or a destroyed view go to the superclass and
        // leave the form unchanged.
        if (requestCode != PICK_RECEIPTS || resultCode != Activity.RESULT_OK || data == null || getView() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Replaces the kept bundle, so a later pick starts from this selection.
        contactForm = data.getBundleExtra("ContactForm");
        SparseArray<Parcelable> picked = contactForm.getBundle("receiptList").getSparseParcelableArray("selection");
        StringBuilder names = new StringBuilder();
        // For selected receipts named "A" and "B" this builds "A", a newline, "B". A missing
        // selection gives empty text, but the field is still shown.
        for (int i = 0; picked != null && i < picked.size(); i++) {
            // Each value in the selection is expected to be a Bundle with a "name" entry.
            names.append(i == 0 ? "" : "\n").append(((Bundle) picked.valueAt(i)).getString("name"));
        }
        TextView receipts = getView().findViewById(R.id.first_input);
        receipts.setText(names);
        receipts.setVisibility(View.VISIBLE);
    }
}

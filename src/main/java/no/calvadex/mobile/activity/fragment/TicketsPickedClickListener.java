/*
 * Builds the receipt picker's result when Done is tapped. It copies the selection's keys into an
 * array and labels each picked list row. It writes the labels into a copy of the incoming contact
 * form, then returns both to the caller and finishes the activity.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import no.calvadex.mobile.R;

/**
 * "Done" on the receipt picker: returns the contact form ("ContactForm") whose receipt list's
 * selection holds the picked receipts (list position to a bundle with the row's "name"), and the
 * picked positions under "selectedReceipts".
 */
public class TicketsPickedClickListener implements View.OnClickListener {
    private final PickReceiptsFragment fragment;
    private final Context context;

    public TicketsPickedClickListener(PickReceiptsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only the selection's keys are read, taken as list positions; the values it holds play no
        // part.
        int[] positions = new int[fragment.selection.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = fragment.selection.keyAt(i);
        }
        Activity activity = fragment.getActivity();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        SparseArray<Parcelable> picked = new SparseArray<>();
        for (int position : positions) {
            Object row = list.getItemAtPosition(position);
            Bundle receipt = new Bundle();
            // A position whose row is null gets the "receipt not received" string instead of the
            // row's text.
            receipt.putString("name", row != null ? row.toString() : context.getString(R.string.receipt_not_received));
            picked.put(position, receipt);
        }
        // The incoming form and its receipt list are copied before the new selection is written,
        // so the bundles in the launching intent stay unchanged.
        Bundle contactForm = new Bundle(activity.getIntent().getBundleExtra("ContactForm"));
        Bundle receiptList = new Bundle(contactForm.getBundle("receiptList"));
        receiptList.putSparseParcelableArray("selection", picked);
        contactForm.putBundle("receiptList", receiptList);
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("ContactForm", contactForm)
                .putExtra("selectedReceipts", positions));
        activity.finish();
    }
}

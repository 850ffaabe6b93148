package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * "Done" on the receipt picker: returns the contact form ("ContactForm", as it came) with the
 * picked receipt positions under "selectedReceipts".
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
        int[] positions = new int[fragment.selection.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = fragment.selection.keyAt(i);
        }
        Activity activity = fragment.getActivity();
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("ContactForm", activity.getIntent().getBundleExtra("ContactForm"))
                .putExtra("selectedReceipts", positions));
        activity.finish();
    }
}

package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.widget.AdapterView;

import no.calvadex.mobile.R;

/**
 * A receipt row of the receipt picker: enables "Done" while the picked number is valid.
 */
public class ReceiptItemClickListener implements AdapterView.OnItemClickListener {
    private final PickReceiptsFragment fragment;

    public ReceiptItemClickListener(PickReceiptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View root = fragment.getView();
        if (root != null) {
            root.findViewById(R.id.ticketsPickedBtn).setEnabled(
                    fragment.receiptList.isSelectionValid(fragment.selection.size()));
        }
    }
}

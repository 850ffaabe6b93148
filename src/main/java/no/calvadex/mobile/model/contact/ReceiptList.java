package no.calvadex.mobile.model.contact;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * The tickets a contact form may ask receipts for: the selection made so far (list position to
 * ticket) and how many may be picked at most (0 = no limit).
 * Bundle keys: "selection" (sparse parcelable array), "max".
 */
public class ReceiptList {
    public final SparseArray<Parcelable> selection;
    public final int max;

    public ReceiptList(Bundle bundle) {
        SparseArray<Parcelable> stored = bundle.getSparseParcelableArray("selection");
        selection = stored == null ? new SparseArray<>() : stored;
        max = bundle.getInt("max");
    }

    /** At least one pick, and no more than the maximum. */
    public boolean isSelectionValid(int count) {
        return count > 0 && (max == 0 || count <= max);
    }
}

/*
 * Shows a checkable list where the user picks receipts for a contact form. createView builds the
 * form from the hosting activity's "ContactForm" intent extra and takes its receipt list. On a
 * fresh start it seeds the base class's selection from the stored one, enables the confirm button
 * by the list's validity rule and adds three header rows. The click listener is created in
 * createView and handed to the base class through getItemClickListener, so that getter returns
 * null until createView has run.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.Iterator;
import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.helper.TicketReceiptBinder;
import no.calvadex.mobile.error.ErrorReporter;
import no.calvadex.mobile.model.contact.ContactForm;
import no.calvadex.mobile.model.contact.ReceiptList;
import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.data.query.ListMode;

public class PickReceiptsFragment extends BaseTicketListFragment {
    ContactForm contactForm;
    ReceiptList receiptList;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, SparseArray selection) {
        Context appCtx = getActivity().getApplicationContext();
        // The form is rebuilt from the intent extra on every createView call, so both fields
        // always reflect the launch intent.
        contactForm = new ContactForm(getActivity().getIntent().getBundleExtra("ContactForm"));

        receiptList = contactForm.getReceiptList();
        // Without a receipt list, error code 5013 is reported, the activity is finished and null
        // is returned to the caller instead of a layout.
        if (receiptList == null) {
            new ErrorReporter(null, 5013).report(appCtx);
            getActivity().finish();
            return null;
        }

        // Restore selection
        if (savedInstanceState == null && selection.size() == 0) {
            SparseArray recSel;
            if (receiptList.selection != null && receiptList.selection.size() > 0) {
                recSel = receiptList.selection;
                // Runs only when nothing was restored and the selection is still empty, so a saved
                // or already filled selection is never overwritten; keys and values are copied
                // pair by pair.
                for (int i = 0, size = recSel.size() ; i < size ; i++) {
                    selection.append(recSel.keyAt(i), recSel.valueAt(i));
                }
            }
        }

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pick_ticket_receipts, container, false);

        Button btnValidated = v.findViewById(R.id.ticketsPickedBtn);
        // Only the count of selected items is checked, not which ones, for example three picked
        // receipts pass three to isSelectionValid.
        btnValidated.setEnabled(receiptList.isSelectionValid(selection.size()));
        btnValidated.setOnClickListener(
                new TicketsPickedClickListener(this, appCtx)
        );

        ListView lv = v.findViewById(android.R.id.list);
        // Three headers go above the receipts: a non-selectable title, an empty selectable View,
        // and the "not received" row, checked when key 2 is in the selection; ListView counts
        // headers as positions, so the first receipt sits at position 3.
        View headerX = inflater.inflate(R.layout.pick_ticket_receipts_header, lv, false);
        lv.addHeaderView(headerX, null, false);
        View header = new View(getActivity());
        lv.addHeaderView(header);
        header = inflater.inflate(R.layout.pick_ticket_receipts_not_received, lv, false);
        TicketReceiptBinder.bind(selection.indexOfKey(2) >= 0, header);
        lv.addHeaderView(header, null, true);

        itemClickListener = new ReceiptItemClickListener(this);

        return v;
    }

    @Override
    protected final FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    protected final void restoreState(LinkedHashMap messageBuffer) {
        Iterator<Integer> itr = messageBuffer.keySet().iterator();
        while (itr.hasNext()) {
            final int key = itr.next();
            switch (key) {
            default:
            }
        }
    }

    @Override
    public final int getFragmentId() {
        return R.id.pickReceiptsFragment;
    }

    @Override
    protected final boolean isSelectable() {
        return true;
    }

    @Override
    protected final boolean isCheckable() {
        return true;
    }

    @Override
    protected final AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    protected final AdapterView.OnItemLongClickListener getItemLongClickListener() {
        return null;
    }

    @Override
    protected final int getDisplayMode() {
        return 3;
    }

    @Override
    protected final ListConfig getListConfig() {
        return new ListConfig(2, 0, true, true, true, false, ListMode.TICKET_SUMMARY);
    }

    @Override
    protected final boolean showButtons(boolean hasSelection) {
        // The panel is made visible whatever hasSelection is, and true is always returned.
        View pnlButtons = this.getView().findViewById(R.id.buttonPnl);
        pnlButtons.setVisibility(View.VISIBLE);
        return true;
    }
}

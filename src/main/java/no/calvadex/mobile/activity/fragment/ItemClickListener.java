package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.TicketItem;
import no.calvadex.mobile.util.IntentFactory;

/**
 * A ticket in the associate list: hangs the additional ticket on that (stored) ticket and goes on
 * to the travellers step. Rows follow the summary's items with a non-zero count; the footer row
 * (the paper ticket) has its own listener.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final TicketMachineAdditionalTicketAssociateFragment fragment;
    private final ViewGroup root;

    public ItemClickListener(TicketMachineAdditionalTicketAssociateFragment fragment, ViewGroup root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<TicketItem> shown = new ArrayList<>();
        for (TicketItem item : fragment.ticketSummary.ticketItems) {
            if (item.count != 0) {
                shown.add(item);
            }
        }
        if (position >= shown.size()) {
            return;
        }
        Context context = view.getContext();
        for (AbstractTicket owned : new TicketRepository(context).loadTickets()) {
            if (owned.id == shown.get(position).id) {
                fragment.ticketSummary.parentTicket = owned;
            }
        }
        fragment.startActivity(IntentFactory.createTicketListIntent(context, fragment.ticketSummary,
                fragment.getActivity().getIntent().getBundleExtra("RecreateTicketMachineStatus")));
    }
}

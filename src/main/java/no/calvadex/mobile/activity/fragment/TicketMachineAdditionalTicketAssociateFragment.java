/*
 * Lists the ticket summaries for the tickets carried by the AdditionalTicket in the launching
 * intent, with a footer panel for a physical ticket. createListConfig turns that ticket's items
 * into the id filter for a TICKET_SUMMARY list. Loading does not start by itself, rows cannot be
 * selected, long clicks have no listener and handleTickets leaves the loaded map untouched. The
 * row click listener is made together with the view, so it is only available after createView.
 */
package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.data.query.ListMode;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.TicketItem;
import no.calvadex.mobile.util.TicketListUtils;

public class TicketMachineAdditionalTicketAssociateFragment extends BaseTicketListFragment {

    /**
     * Built in onCreate from the intent extras; createListConfig reads its ticketItems.
     */
    AdditionalTicket ticketSummary;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must be started with extras containing a bundle under "AbstractTicket";
        // getExtras returns null when there are none, and the next line then throws.
        Bundle data = getActivity().getIntent().getExtras();
        ticketSummary = new AdditionalTicket(data.getBundle("AbstractTicket"));
    }

    @Override
    protected final boolean isLoadOnStart() {
        return false;
    }

    @Override
    protected final ViewGroup createView(LayoutInflater inflater,
                                         ViewGroup container, Bundle savedInstanceState,
                                         SparseArray<Boolean> expandedGroups) {

        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.ticket_machine_additional_ticket_associate_fragment,
                container, false);

        // Kept in a field so getItemClickListener can hand it out; until createView runs it is
        // null.
        itemClickListener = new ItemClickListener(this, root);
        ListView listView = root.findViewById(android.R.id.list);

        View footerView = inflater.inflate(
                R.layout.ticket_machine_additional_ticket_associate_paper_inc, null);
        ((TextView) footerView.findViewById(R.id.headlineTxt))
                .setText(R.string.active_tickets_other);
        // The third argument makes the footer a selectable row of the list.
        listView.addFooterView(footerView, null, true);

        // Taps on the physical ticket panel are handled apart from the row click listener.
        footerView.findViewById(R.id.physical_ticket_pnl).setOnClickListener(
                new PhysicalTicketClickListener(this));

        return root;
    }

    @Override
    protected final boolean isSelectable() {
        return false;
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
    protected final int getEmptyViewId() {
        return 0;
    }

    @Override
    protected final boolean updateHeadlineVisibility(boolean ghostTicketsExists) {
        // The headline is hidden only when there are no ghost tickets and is never shown again
        // here; the method always reports true.
        if (!ghostTicketsExists) {
            getView().findViewById(R.id.activeTicketsHeadline).setVisibility(
                    View.GONE);
        }
        return true;
    }

    @Override
    protected final FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    protected final ListConfig createListConfig() {
        ListConfig config = new ListConfig(ListMode.TICKET_SUMMARY);
        long[] ticketIds;
        // With no items, an empty array is used rather than null, so the config always carries an
        // id array.
        if (ticketSummary.ticketItems == null) {
            ticketIds = new long[0];
        } else {
            // Only items with a non-zero count contribute their ids
            ArrayList<Long> ids = new ArrayList<>();
            for (TicketItem item : ticketSummary.ticketItems) {
                if (item.count != 0) {
                    ids.add(item.id);
                }
            }
            ticketIds = TicketListUtils.toLongArray(ids);
        }
        config.ticketIds = ticketIds;
        config.prepare();
        return config;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected final void handleTickets(LinkedHashMap list) {
    }
}

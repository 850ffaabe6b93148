/*
 * Loads the subclass's tickets through a PriceLoader each time the screen starts and fills the
 * android.R.id.list ListView with one product name per ticket. The checked positions live in
 * selection. List clicks update it, each load re-checks those positions in the new adapter, and
 * onSaveInstanceState and onCreate carry it across restarts as an int array. Kept messages are
 * replayed to restoreState and then to handleTickets.
 */
package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import no.calvadex.mobile.data.query.ListConfig;
import no.calvadex.mobile.loader.PriceLoader;

/**
 * Ticket list step: the subclass inflates its view (with a ListView android.R.id.list) and says
 * which tickets to list (ListConfig); the base loads them and lists their names, keeping the
 * user's selection (position to checked) across restarts.
 */
public abstract class BaseTicketListFragment extends MessageFragment {
    private static final String SELECTION = "selection";
    /**
     * Holds only checked positions, each mapped to TRUE; an unchecked row is removed rather than
     * stored as false, so size() counts the checked rows.
     */
    protected final SparseArray<Boolean> selection = new SparseArray<>();
    private PriceLoader loader;

    /**
     * The default hands back the frame itself, which is never added to itself; a subclass either
     * inflates into the container or returns a new view for the base to add.
     */
    protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, SparseArray<Boolean> selection) {
        return container;
    }

    protected boolean isLoadOnStart() {
        return true;
    }

    protected ListConfig getListConfig() {
        return createListConfig();
    }

    protected ListConfig createListConfig() {
        return null;
    }

    protected boolean isSelectable() {
        return false;
    }

    protected boolean isCheckable() {
        return false;
    }

    protected AdapterView.OnItemClickListener getItemClickListener() {
        return null;
    }

    protected AdapterView.OnItemLongClickListener getItemLongClickListener() {
        return null;
    }

    protected int getDisplayMode() {
        return 0;
    }

    protected int getEmptyViewId() {
        return 0;
    }

    protected boolean updateHeadlineVisibility(boolean hasTickets) {
        return false;
    }

    protected boolean showButtons(boolean hasSelection) {
        return false;
    }

    protected void restoreState(LinkedHashMap messages) {
    }

    protected void handleTickets(LinkedHashMap messages) {
    }

    @Override
    final void replay(LinkedHashMap messages) {
        restoreState(messages);
        handleTickets(messages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Positions from the int array written by onSaveInstanceState are marked checked before
        // any view exists; they reach the list after the next load.
        if (savedInstanceState != null && savedInstanceState.getIntArray(SELECTION) != null) {
            for (int position : savedInstanceState.getIntArray(SELECTION)) {
                selection.put(position, Boolean.TRUE);
            }
        }
        loader = new PriceLoader(getLoaderManager(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View view = createView(inflater, frame, savedInstanceState, selection);
        // A view that already has a parent is skipped, because addView throws for a child that
        // already has one.
        if (view != null && view != frame && view.getParent() == null) {
            frame.addView(view);
        }
        ListView list = frame.findViewById(android.R.id.list);
        if (list != null) {
            list.setChoiceMode(isCheckable() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
            list.setOnItemClickListener((parent, row, position, id) -> {
                if (isCheckable()) {
                    // The ListView has already toggled this row before calling the listener, so
                    // isItemChecked gives the new state and the array mirrors the list.
                    if (list.isItemChecked(position)) {
                        selection.put(position, Boolean.TRUE);
                    } else {
                        selection.remove(position);
                    }
                    showButtons(selection.size() > 0);
                }
                // The listener is fetched again on each click, so a subclass may swap it at any
                // time.
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(parent, row, position, id);
                }
            });
            list.setOnItemLongClickListener(getItemLongClickListener());
            if (getEmptyViewId() != 0) {
                list.setEmptyView(frame.findViewById(getEmptyViewId()));
            }
        }
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isLoadOnStart() || getListConfig() != null) {
            loadTickets();
        }
    }

    private void loadTickets() {
        ListConfig config = getListConfig();
        if (config == null) {
            return;
        }
        loader.load(config, false, result -> {
            View root = getView();
            // The result may arrive after the view is destroyed or while the activity is
            // finishing; it is then dropped.
            if (root == null || requireActivity().isFinishing()) {
                return;
            }
            List<String> names = new ArrayList<>();
            // A missing tickets array gives an empty list, and an entry without a product adds an
            // empty name so that rows keep matching ticket indices. Example: three tickets, the
            // second without a product, give "a", "", "c".
            JSONArray tickets = result != null ? result.optJSONArray("tickets") : null;
            for (int i = 0; tickets != null && i < tickets.length(); i++) {
                JSONObject ticket = tickets.optJSONObject(i);
                JSONObject product = ticket != null ? ticket.optJSONObject("product") : null;
                names.add(product != null ? product.optString("name") : "");
            }
            ListView list = root.findViewById(android.R.id.list);
            if (list != null) {
                list.setAdapter(new ArrayAdapter<>(root.getContext(),
                        isCheckable() ? android.R.layout.simple_list_item_multiple_choice
                                : android.R.layout.simple_list_item_1, names));
                // Saved positions are re-checked after setAdapter, because setting a new adapter
                // clears the list's check states.
                for (int i = 0; i < selection.size(); i++) {
                    list.setItemChecked(selection.keyAt(i), true);
                }
            }
            updateHeadlineVisibility(!names.isEmpty());
            showButtons(selection.size() > 0);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the keys are written; the TRUE values are implied, which is what onCreate assumes
        // when it reads them back.
        int[] positions = new int[selection.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = selection.keyAt(i);
        }
        outState.putIntArray(SELECTION, positions);
    }
}

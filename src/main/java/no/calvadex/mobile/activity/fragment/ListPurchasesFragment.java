/*
 * Lists either the stored tickets or the stored pickup codes in one ListView, depending on the
 * section argument. load rebuilds the matching list and a plain text adapter for it. It runs on
 * every resume and whenever the local reconstructed broadcast arrives; that receiver is only
 * registered between onResume and onPause. The click handler indexes into the list load built
 * last, so a position always matches a row. In the pickup section, a responseCode argument adds an
 * error line naming the pickup code and the server's answer.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ListPurchasesActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.db.query.PurchaseQuery;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.service.purchase.PickupCodeService;
import no.calvadex.mobile.util.IntentFactory;

/**
 * The home screen's ticket list: the tickets stored on this device; a tap shows the ticket. In the
 * pickup section (argument {@link MainActivity#EXTRA_SECTION} = SECTION_PICKUP) it lists the stored
 * pickup codes instead, and a tap shows the code.
 */
public class ListPurchasesFragment extends Fragment {
    /**
     * Single instance through which callers build intents, as in
     * ListPurchasesFragment.Companion.createIntent(context).
     */
    public static final Companion Companion = new Companion();

    /**
     * Both lists start empty and are replaced, not changed in place, by load.
     */
    private List<AbstractTicket> tickets = new ArrayList<>();
    private List<PickupCodePurchase> pickupCodes = new ArrayList<>();
    /** A refresh found a ticket taken over by another install (986): list what is left. */
    private final BroadcastReceiver reconstructed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /** Builds the intents that open this screen. */
    public static final class Companion {
        /**
         * Private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        public Intent createIntent(Context context) {
            return new Intent(context, ListPurchasesActivity.class);
        }

        /**
         * Gives the same intent as createIntent.
         */
        public Intent createActivityIntent(Context context) {
            return createIntent(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_purchases_fragment, container, false);
        ListView list = root.findViewById(android.R.id.list);
        // The empty view shows whenever the adapter set by load has no rows.
        list.setEmptyView(root.findViewById(android.R.id.empty));
        if (isPickupSection()) {
            ((TextView) root.findViewById(android.R.id.empty)).setText(R.string.no_pickup_codes);
            // A code the download screen could not use comes back here with the server's answer.
            if (getArguments().containsKey("responseCode")) {
                TextView error = root.findViewById(R.id.pickup_code_error_txt);
                // Two lines: the pickup code, then the server's response code. The containsKey
                // check above means the code is really present.
                error.setText(getString(R.string.pickup_code, getArguments().getString("pickup_code")) + "\n"
                        + getString(R.string.pickup_code_not_usable, getArguments().getInt("responseCode")));
                error.setVisibility(View.VISIBLE);
            }
        }
        // position indexes the list that backed the adapter in the last load, in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (isPickupSection()) {
                // The extra arguments are passed as null and false, the same for every code in
                // this list.
                startActivity(ViewPickupCodeFragment.Companion.createIntent(view.getContext(),
                        pickupCodes.get(position), null, false));
                return;
            }
            AbstractTicket ticket = tickets.get(position);
            startActivity(IntentFactory.createTicketDetailsIntent(view.getContext(), ticket.toBundle(), null, null));
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so a broadcast while paused is missed.
        // The next onResume reloads anyway.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reconstructed,
                new IntentFilter(TicketService.ACTION_HAS_BEEN_RECONSTRUCTED_BROADCAST));
        // Reloaded on every return to the screen, so changes made on other screens show up.
        load();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reconstructed);
        super.onPause();
    }

    private void load() {
        // getView is expected to be non-null: load is only called from onResume and from the
        // receiver, which is registered only while resumed.
        ListView list = getView().findViewById(android.R.id.list);
        if (isPickupSection()) {
            try {
                pickupCodes = PickupCodeService.load(requireContext(), new PurchaseQuery());
            } catch (org.json.JSONException e) {
                // A JSON error while reading the stored codes becomes an unchecked exception
                // instead of a partial list.
                throw new IllegalStateException(e);
            }
            List<String> codes = new ArrayList<>();
            for (PickupCodePurchase code : pickupCodes) {
                // Each row has two lines: the purchase title and the formatted pickup code.
                codes.add(code.title() + "\n" + getString(R.string.pickup_code, code.raw.pickupCode));
            }
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, codes));
            return;
        }
        tickets = new TicketRepository(requireContext()).loadTickets();
        List<String> names = new ArrayList<>();
        for (AbstractTicket ticket : tickets) {
            // A ticket with no product or product name is listed as its ticket number.
            names.add(ticket.product != null && ticket.product.name != null
                    ? ticket.product.name : getString(R.string.ticket_number, ticket.id));
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }

    private boolean isPickupSection() {
        // With no arguments the screen lists tickets. getInt reads a missing section key as 0.
        return getArguments() != null
                && getArguments().getInt(MainActivity.EXTRA_SECTION) == MainActivity.SECTION_PICKUP;
    }
}

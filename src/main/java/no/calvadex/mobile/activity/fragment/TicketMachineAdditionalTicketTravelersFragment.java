/*
 * Lets the user choose how many adults and children ride on an additional ticket tied to a parent
 * ticket, and shows the total price. onCreate builds the price loader and restores previously
 * loaded prices. onCreateView takes the ticket from saved state or the activity's intent extras,
 * and initializes it only on first load. It then fills the counters, wires the plus and minus
 * buttons, sets button states and starts showing prices. Prices load asynchronously through
 * PriceLoader and a PriceLoadCallback, and a message with what 3 shows them again. The ticket and
 * any loaded prices go into the saved state so a recreated fragment picks them up.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.AbstractTicketPrices;
import no.calvadex.mobile.model.FlexibleTicket;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.util.PriceFormatter;

public class TicketMachineAdditionalTicketTravelersFragment extends BaseTicketMachineFragment {

    private TextView priceTxt;
    private TextView totalAmountTxt;
    private PriceLoader priceLoader;
    /**
     * Null only when onCreateView found no ticket and finished the activity; the update methods
     * below use it without a null check.
     */
    AdditionalTicket ticket;
    /**
     * Null means prices are not loaded yet: refreshPrices then starts a load instead of
     * displaying, and updateNextButton keeps Next disabled.
     */
    AbstractTicketPrices ticketPrices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the price loader.
        priceLoader = new PriceLoader(getLoaderManager(), getActivity().getApplicationContext());

        // Restore prices from saved state
        ticketPrices = null;
        // Prices survive only through saved state; if the saved bundle cannot be parsed,
        // ticketPrices stays null and refreshPrices loads them again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("AbstractTicketPrices")) {
                try {
                    ticketPrices = new AbstractTicketPrices(savedInstanceState.getBundle("AbstractTicketPrices"));
                } catch (Exception e) {
                    // Ignore unreadable saved prices.
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.ticket_machine_additional_ticket_pick_travelers_fragment, container, false);

        priceTxt = rootView.findViewById(R.id.ticketPriceTxt);
        totalAmountTxt = rootView.findViewById(R.id.totalAmountTxt);

        // Hold a boolean that allows the fragment to know if this is first time load.
        Intent intent = getActivity().getIntent();
        Bundle data = intent.getExtras();
        // On recreation the ticket comes from the saved bundle with the user's current counts, so
        // initialize must not run again and reset it.
        boolean firstLoad = savedInstanceState == null;

        // AbstractTicket
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicket")) {
            ticket = new AdditionalTicket(savedInstanceState.getBundle("AbstractTicket"));
        } else if (data != null && data.containsKey("AbstractTicket")) {
            ticket = new AdditionalTicket(data.getBundle("AbstractTicket"));
        } else {
            // With no ticket anywhere the screen cannot work, so the activity closes and the bare
            // view is returned without listeners or prices.
            getActivity().finish();
            return rootView;
        }

        // Only on first load, not when restoring state.
        if (firstLoad) {
            ticket.initialize(rootView.getContext(), ticket.parentTicket);
        }

        TicketCounts counts = ticket.getTravelerCounts();

        ((TextView) rootView.findViewById(R.id.adultsCounterTxt)).setText(String.valueOf(counts.getCount(TicketCounts.ADULTS)));
        ((TextView) rootView.findViewById(R.id.childrenCounterTxt)).setText(String.valueOf(counts.getCount(TicketCounts.CHILDREN)));

        rootView.findViewById(R.id.decreaseAdultsBtn).setOnClickListener(new DecreaseAdultsClickListener(this));
        rootView.findViewById(R.id.increaseAdultsBtn).setOnClickListener(new IncreaseAdultsClickListener(this));
        rootView.findViewById(R.id.decreaseChildrenBtn).setOnClickListener(new DecreaseChildrenClickListener(this));
        rootView.findViewById(R.id.increaseChildrenBtn).setOnClickListener(new IncreaseChildrenClickListener(this));

        // Update button states
        updateNextButton(rootView);
        // On a first load ticketPrices is still null, so Next starts disabled until prices arrive.
        updateAdultsButtons(rootView);
        updateChildrenButtons(rootView);

        // Start price calculation
        refreshPrices(rootView);

        // Next button
        rootView.findViewById(R.id.nextBtn).setOnClickListener(new NextClickListener(this));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are stored; onCreate and onCreateView treat a missing key as
        // nothing to restore.
        if (ticket != null)
            outState.putBundle("AbstractTicket", ticket.toBundle());
        if (ticketPrices != null)
            outState.putBundle("AbstractTicketPrices", ticketPrices.toBundle());
    }

    @Override
    protected final void restoreState(LinkedHashMap map) {
    }

    @Override
    public final int getFragmentId() {
        return R.id.ticketMachineAdditionalTicketTravelersFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A message with what 3 re-runs refreshPrices on the current view; every other message
        // goes to the base class.
        switch (msg.what) {
            case 3:
                refreshPrices(getView());
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Shows the prices, loading them first if needed.
     */
    private void refreshPrices(View rootView) {
        // Restored prices are shown at once without a load; otherwise the total label shows the
        // updating text and the price is hidden until the callback receives prices.
        if (ticketPrices != null) {
            updatePriceDisplay();
        } else {
            totalAmountTxt.setText(R.string.updating_price);
            totalAmountTxt.setContentDescription(getString(R.string.updating_price));
            priceTxt.setVisibility(View.GONE);

            priceLoader.loadPrices(new PriceLoadCallback(this, rootView));
        }
    }

    final void updatePriceDisplay() {
        // Only when prices are loaded.
        if (ticketPrices != null) {
            // A total of 0 shows a dash instead of a formatted amount; any other value is
            // formatted, with a separate spoken form for accessibility.
            double totalPrice = ticketPrices.getTotalPrice(ticket);
            priceTxt.setVisibility(View.VISIBLE);
            totalAmountTxt.setVisibility(View.VISIBLE);
            if (totalPrice == 0) {
                priceTxt.setText(R.string.dash);
                priceTxt.setContentDescription(getString(R.string.dash));
            } else {
                priceTxt.setText(PriceFormatter.format(totalPrice, getActivity()));
                priceTxt.setContentDescription(PriceFormatter.formatForAccessibility(totalPrice, getActivity()));
            }
            totalAmountTxt.setText(R.string.total_amount);
        }
    }

    final void updateAdultsButtons(View rootView) {
        int num = ticket.getTravelerCounts().getCount(TicketCounts.ADULTS);
        rootView.findViewById(R.id.decreaseAdultsBtn).setEnabled(num > 0);
        // The increase limit is 0 without a parent ticket, so the button stays disabled. A
        // FlexibleTicket parent allows 25, and any other parent caps at its own adult count.
        // Example: a parent with 2 adults disables increase at 2 and enables it at 1.
        rootView.findViewById(R.id.increaseAdultsBtn).setEnabled(num < (ticket.parentTicket == null ? 0
                : ticket.parentTicket instanceof FlexibleTicket ? 25
                : ticket.parentTicket.getTravelerCounts().getCount(TicketCounts.ADULTS)));
    }

    final void updateChildrenButtons(View rootView) {
        int num = ticket.getTravelerCounts().getCount(TicketCounts.CHILDREN);
        // Same limit as for adults, using the parent's child count.
        rootView.findViewById(R.id.decreaseChildrenBtn).setEnabled(num > 0);
        rootView.findViewById(R.id.increaseChildrenBtn).setEnabled(num < (ticket.parentTicket == null ? 0
                : ticket.parentTicket instanceof FlexibleTicket ? 25
                : ticket.parentTicket.getTravelerCounts().getCount(TicketCounts.CHILDREN)));
    }

    final void updateNextButton(View rootView) {
        // Disable the "Next" button when ticketPrices is null or when no travellers have been selected (adults or children)
        rootView.findViewById(R.id.nextBtn).setEnabled(ticketPrices != null && ticket.getTravelerCounts().hasTravelers());
    }

    @Override
    protected final FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }
}

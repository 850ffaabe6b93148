/*
 * Confirms a single journey ticket before payment. The ticket is restored from saved state or read
 * from the arguments, and its view comes from TicketViewFactory. loadPrices restores saved prices
 * without a request, or otherwise asks productLoader for them. The pay button needs prices, plus
 * either a complete ticket or a selected zone. Changing the ticket and navigating back both open
 * the single journey ticket machine with the current ticket, passing on an auto-detected zone and
 * recreate status when they are present.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.error.ErrorReporter;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.SingleJourneyPrices;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.view.ticket.SingleJourneyView;
import no.calvadex.mobile.view.ticket.TicketViewFactory;

public class ConfirmSingleJourneyTicketFragment extends BaseTicketFragment {
    /**
     * Null until restored or loaded. Refresh resets it to null, and getPrice requires it to be
     * set.
     */
    SingleJourneyPrices prices;
    SingleJourneyView view;
    private SingleJourneyTicket ticket;
    private DataLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.logEvent(getActivity(), "confirmTicket");

        loader = new DataLoader(getLoaderManager(), getActivity());
    }

    @Override
    public View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicket")) {
            ticket = new SingleJourneyTicket(savedInstanceState.getBundle("AbstractTicket"));
        } else {
            ticket = new SingleJourneyTicket(arguments.getBundle("AbstractTicket"));
        }
        // The cast assumes the factory returns a SingleJourneyView for this ticket type.
        view = (SingleJourneyView) TicketViewFactory.create(ticket, getActivity());

        ViewGroup root = view.inflate(container);
        // Passing the saved state lets prices be restored from "AbstractTicketPrices" instead of
        // fetched again.
        loadPrices(savedInstanceState);
        return root;
    }

    @Override
    protected void onRootViewCreated(View root) {
        super.onRootViewCreated(root);
        // account for cached request
        if (getLoaderManager().getLoader(51) != null) {
            loadPrices(null);
        }
    }

    @Override
    protected void onUpdatePayButton(Button payBtn) {
        // For example, with prices loaded but an incomplete ticket and no selected zone, the
        // button stays disabled.
        payBtn.setEnabled((prices != null) && (ticket.isComplete() || (ticket.selectedZone != null)));
    }

    @Override
    protected double getPrice() {
        return prices.getPrice(ticket);
    }

    @Override
    protected String getScreenName() {
        return "ConfirmSingleJourneyTicketFragment";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The ticket is always saved, and the prices only once loaded; layout and loadPrices read
        // back these same keys.
        outState.putBundle("AbstractTicket", ticket.toBundle());
        if (prices != null) {
            outState.putBundle("AbstractTicketPrices", prices.toBundle());
        }
    }

    @Override
    protected void onUpdatePrices() {
        loadPrices(null);
    }

    private void loadPrices(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicketPrices")) {
            try {
                prices = new SingleJourneyPrices(savedInstanceState.getBundle("AbstractTicketPrices"));
            } catch (Exception e) {
               // A restore failure is reported with code 5014 and the activity finishes.
               new ErrorReporter(e, 5014).report(getActivity());
                getActivity().finish();
            }
            view.showPrices(prices);
        } else {
            // onUpdatePrices and the cached-request case pass null to always take this fetch path.
            productLoader.loadSingleJourneyPrices(new SingleJourneyPricesCallback(this));
        }
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    protected void onProductError(LinkedHashMap data) {
        super.onProductError(data);
        // Each key is cast to Integer as an operation code; only code 3 closes the activity.
        for(Object opCode: data.keySet()) {
            switch ((Integer) opCode) {
                case 3: {
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public int getFragmentId() {
        return R.id.confirmSingleJourneyTicketFragment;
    }

    @Override
    protected void onRefresh() {
        // Skipped when no view exists, since view.clear and updatePaymentView need the inflated
        // layout.
        if (getView() != null) {
            prices = null;
            updatePaymentView(getView());
            view.clear();
            loader.reload("stp", new SingleJourneyDataCallback(this));
        }
    }

    @Override
    public void onChangeTicket(Bundle arguments) {
        FragmentActivity activity = getActivity();
        Bundle arg = arguments != null ? arguments.getBundle("AutoDetectedZone") : null;
        Bundle recreateArg = arguments != null ? arguments.getBundle("RecreateTicketMachineStatus") : null;

        Intent it = ActivityHelper.createIntent(activity, TicketMachineSingleJourneyActivity.class, null);
        it.putExtra("AbstractTicket", ticket.toBundle());
        if (arg != null) {
            it.putExtra("AutoDetectedZone", arg);
        }
        // The extras are added only when the arguments carry them.
        if (recreateArg != null) {
            it.putExtra("RecreateTicketMachineStatus", recreateArg);
        }
        startActivity(it);
    }

    @Override
    protected void onNavigateBack(Bundle b) {
        // Going back reopens the ticket machine in the same way as changing the ticket.
        onChangeTicket(b);
    }

    @Override
    protected AbstractTicket getTicket() {
        return ticket;
    }
}

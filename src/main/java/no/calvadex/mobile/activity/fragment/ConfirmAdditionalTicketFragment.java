/*
 * Shows an additional ticket for confirmation and payment, and checks that the ticket it extends
 * is still valid. The ticket always comes from the argument bundle. Prices come from the arguments
 * when present; otherwise productLoader fetches them and showPrices displays them once they are
 * set. The pay button stays disabled until both prices and ticket exist. An expired parent ticket,
 * found either by isTicketValid or by server error 913, opens the same dialog with request code 8,
 * and onPositiveClick and onNegativeClick then route the user to the ticket machine or to the
 * tickets section.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketRouteActivity;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AbstractTicketPrices;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.FetchTicketResponse;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.Clock;
import no.calvadex.mobile.util.DialogCallback;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.ticket.AdditionalTicketView;

import org.json.JSONException;

public class ConfirmAdditionalTicketFragment extends BaseTicketFragment implements DialogCallback {
    /**
     * Null until it is parsed from the arguments or loaded. While null, the pay button is disabled
     * and showPrices starts a load instead of rendering.
     */
    AbstractTicketPrices prices;
    private AdditionalTicketView view;
    private AdditionalTicket ticket;
    private DataLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used only by onRefresh, which reloads the "atp" data through
        // AdditionalTicketDataCallback.
        loader = new DataLoader(getLoaderManager(), getActivity());
        if (savedInstanceState != null && savedInstanceState.containsKey("FetchTicketResponse")) {
            // Restores the inherited fetchTicketResponse field, but only when the saved state
            // holds it under this key.
            fetchTicketResponse = new FetchTicketResponse(savedInstanceState.getBundle("FetchTicketResponse"));
        }
    }

    @Override
    protected View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState) {
        // Unlike the sibling confirm fragments, this one never reads the ticket from saved state,
        // so the arguments must always carry an "AbstractTicket" bundle.
        ticket = new AdditionalTicket(arguments.getBundle("AbstractTicket"));
        view = new AdditionalTicketView(ticket, getActivity());
        if (arguments.containsKey("AbstractTicketPrices")) {
            try {
                // A JSONException is swallowed and leaves prices null, so the load path below runs
                // instead of failing the layout.
                prices = new AbstractTicketPrices(arguments.getBundle("AbstractTicketPrices"));
            } catch (JSONException e) {
                //no-op
            }
        }

        // Inflation comes first because showPrices passes this root to updatePaymentView.
        ViewGroup root = view.inflate(container);

        if (prices == null) {

            loadPrices();
        } else {
            showPrices(root);
        }

        return root;
    }

    @Override
    protected void onRootViewCreated(View root) {
        super.onRootViewCreated(root);
        // account for cached request
        if (getLoaderManager().getLoader(51) != null) {
            loadPrices();
        }
    }

    /**
     * Refreshes the payment view before rendering the prices, so the pay button state follows the
     * new prices. If prices are still null, it falls back to loading them.
     */
    void showPrices(View root) {
        if (prices == null) {
            loadPrices();
        } else {
            updatePaymentView(root);
            view.showPrices(prices);
        }
    }

    void loadPrices() {
        // productLoader is inherited. The result goes to AdditionalTicketPricesCallback, which
        // holds a reference to this fragment.
        productLoader.loadAdditionalTicketPrices(new AdditionalTicketPricesCallback(this));
    }

    @Override
    protected void onChangeTicket(Bundle arguments) {
        FragmentActivity activity = getActivity();
        // The recreate status comes from the activity's intent, not from the arguments parameter.
        // It is forwarded as it is, even when null.
        Bundle recreateStatus = getActivity().getIntent().getBundleExtra("RecreateTicketMachineStatus");
        Intent it = ActivityHelper.createIntent(activity, TicketMachineAdditionalTicketRouteActivity.class, null);
        it.putExtra("AbstractTicket", ticket.toBundle());
        it.putExtra("RecreateTicketMachineStatus", recreateStatus);
        startActivity(it);
    }

    @Override
    protected void onNavigateBack(Bundle arguments) {
        getActivity().finish();
    }

    @Override
    protected void onUpdatePayButton(Button payBtn) {
        payBtn.setEnabled((prices != null) && (ticket != null));
    }

    @Override
    protected double getPrice() {
        // Assumes prices is non-null; onUpdatePayButton only enables paying once prices is set.
        return prices.getPrice(ticket);
    }

    @Override
    protected String getScreenName() {
        return "ConfirmAdditionalTicketFragment";
    }

    @Override
    protected void onRefresh() {
        // Prices are cleared before updatePaymentView and view.clear, so the screen shows no price
        // and the pay button can be disabled while the data reloads.
        prices = null;
        updatePaymentView(getView());
        view.clear();
        loader.reload("atp", new AdditionalTicketDataCallback(this));
    }

    @Override
    protected boolean isTicketValid() {
        boolean valid = true;
        // Validity is checked against Clock.now(). An expired parent shows dialog request 8 and
        // makes this method return false.
        if (!ticket.parentTicket.isValidAt(Clock.now())) {
            // Replaces the "-ticketName-" placeholder with the parent product name, or with an
            // empty string when no name can be read.
            String formattedText = getString(R.string.dialog_additionalTicket_expired_multiple_text).replace("-ticketName-", expiredTicketName());
            showDialog(8, R.string.dialog_additionalTicket_expired_title, formattedText, R.string.dialog_additionalTicket_expired_multiple_posBtn, R.string.dialog_additionalTicket_expired_multiple_negBtn);
            valid = false;
        }

        return valid;
    }

    private String expiredTicketName() {
        // Returns an empty string when the parent has no product or when getName throws.
        String name = "";
        try {
            name = (ticket.parentTicket.product != null) ? ticket.parentTicket.product.getName() : "";
        } catch (Exception e) {
            //no-op
        }
        return name;
    }

    @Override
    protected void onFetchTicketError(ServiceResponse result) {
        if (result.exception instanceof ServerException) {
            ServerException ex = (ServerException) result.exception;
            // Only server code 913 is handled here, by showing the expired dialog. Every other
            // server code, and any non-server exception, goes to the base class handler.
            switch (ex.code) {
                case 913:
                    String formattedText = getString(R.string.dialog_additionalTicket_expired_multiple_text).replace("-ticketName-", expiredTicketName());
                    showDialog(8, R.string.dialog_additionalTicket_expired_title, formattedText, R.string.dialog_additionalTicket_expired_multiple_posBtn, R.string.dialog_additionalTicket_expired_multiple_negBtn);
                    break;
                default:
                    super.onFetchTicketError(result);
                    break;
            }
        } else {
            super.onFetchTicketError(result);
        }
    }

    @Override
    protected void onUpdatePrices() {
        showPrices(getView());
    }

    @Override
    protected AbstractTicket getTicket() {
        return ticket;
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    public int getFragmentId() {
        return R.id.confirmAdditionalTicketFragment;
    }

    @Override
    public void onPositiveClick(int requestCode) {
        switch (requestCode) {
            // Request 8 is the expired-parent dialog. Its positive button opens the ticket machine
            // for the original ticket, together with the recreate status if the intent carries
            // one.
            case 8: {
                Bundle extras = getActivity().getIntent().getExtras();
                RecreateStatus recreateStatus = null;
                // The activity may have been started without extras, in which case recreateStatus
                // stays null.
                if (extras != null && extras.containsKey("RecreateTicketMachineStatus")) {
                    recreateStatus = RecreateStatus.fromBundle(extras.getBundle("RecreateTicketMachineStatus"));
                }
                Intent intent = IntentFactory.createTicketMachineIntent(getActivity(), recreateStatus, ticket.getOriginalTicket());
                startActivity(intent);
                break;
            }

        }

    }

    @Override
    public void onNegativeClick(int requestCode) {
        switch (requestCode) {
            case 8:
                // The negative button on dialog 8 returns to the tickets section of MainActivity.
                Intent intent = IntentFactory.createMainIntent(getActivity(), MainActivity.SECTION_TICKETS, false, null);
                startActivity(intent);
                break;
        }

    }
}

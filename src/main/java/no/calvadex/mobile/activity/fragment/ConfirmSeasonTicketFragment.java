/*
 * Confirms a season ticket before payment. The ticket comes from saved state or from the
 * arguments, and the season price data comes from the arguments, saved state, or a "mjd" load
 * through DataLoader. showSeasonTicket either starts that load or applies the data to the view and
 * refreshes the payment area. The pay button and getPrice both depend on that data being present.
 * Messages 61 and 62 trigger a product load or a redisplay, and onRefresh clears the data and
 * reloads it.
 */
package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketProductActivity;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.ticket.SeasonTicketView;

import org.json.JSONException;

public class ConfirmSeasonTicketFragment extends BaseTicketFragment {
    /**
     * Null means not yet loaded. It gates the pay button and must be set before getPrice is
     * called.
     */
    SeasonTicketData seasonTicket;
    private SeasonTicket ticket;
    private SeasonTicketView view;
    private DataLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = new DataLoader(getLoaderManager(), getActivity());
    }

    @Override
    protected View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState) {
        // For the ticket, saved state wins over the arguments. For the season data below, the
        // order is reversed: arguments come first.
        if (savedInstanceState != null && savedInstanceState.containsKey("AbstractTicket")) {
            ticket = new SeasonTicket(savedInstanceState.getBundle("AbstractTicket"));
        } else {
            ticket = new SeasonTicket(arguments.getBundle("AbstractTicket"));
        }
        view = new SeasonTicketView(ticket, getActivity());

        try {
            if (arguments != null && arguments.containsKey("SeasonTicketData")) {
                seasonTicket = new SeasonTicketData(arguments.getBundle("SeasonTicketData"));
            } else if (savedInstanceState != null && savedInstanceState.containsKey("SeasonTicketData")) {
                seasonTicket = new SeasonTicketData(savedInstanceState.getBundle("SeasonTicketData"));
            }
        } catch (JSONException e) {
            //no-op
        }

        // Inflation comes first because showSeasonTicket passes the root to updatePaymentView.
        ViewGroup root = view.inflate(container);
        showSeasonTicket(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only once loaded, so a recreated fragment without it loads the data again.
        if(seasonTicket != null) {
            outState.putBundle("SeasonTicketData", seasonTicket.toBundle());
        }
    }

    private void showSeasonTicket(View root) {
        if (seasonTicket == null) {
            loader.load("mjd", new SeasonTicketDataCallback(this));
        } else {
            // If the view rejects the data, the user sees a product-unavailable toast and the
            // activity finishes.
            try {
                view.setSeasonTicketData(seasonTicket, true);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.product_unavailable, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }

            updatePaymentView(root);
        }
    }

    @Override
    protected void onUpdatePrices() {
        showSeasonTicket(getView());
    }

    @Override
    protected void onChangeTicket(Bundle arguments) {
        // The arguments may be null, in which case no recreate status is passed on.
        startActivity(IntentFactory.createSeasonTicketIntent(getActivity(), ticket, arguments != null ? arguments.getBundle("RecreateTicketMachineStatus") : null));
    }

    @Override
    protected void onNavigateBack(Bundle arguments) {
        // Assumes the activity intent has extras. With a recreate status, it returns to the
        // product activity with the same extras; otherwise it opens the season ticket screen for
        // this ticket.
        if (getActivity().getIntent().getExtras().containsKey("RecreateTicketMachineStatus")) {
            startActivity(ActivityHelper.createIntent(getActivity(), TicketMachineSeasonTicketProductActivity.class, getActivity().getIntent().getExtras()));
        } else {
            startActivity(IntentFactory.createSeasonTicketIntent(getActivity(), ticket, null));
        }
    }

    @Override
    protected double getPrice() {
        // The price is looked up from the loaded season data by the ticket's zones and period.
        return seasonTicket.getPrice(ticket.zones, ticket.getPeriod());
    }

    @Override
    protected void onUpdatePayButton(Button payBtn) {
        payBtn.setEnabled(seasonTicket != null);
    }

    @Override
    protected String getScreenName() {
        return "ConfirmSeasonTicketFragment";
    }

    void loadSeasonTicket() {
        productLoader.loadSeasonTicketProducts(new SeasonTicketProductsCallback(this));
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode) {
        super.onDialogResult(requestCode, resultCode);
        switch (requestCode) {
            // The request code here is a string resource id. When that dialog reports a result,
            // the activity closes whatever resultCode it returns.
            case R.string.dialog_downloading_season_ticket_data: {
                getActivity().finish();
                break;
            }
        }
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    public int getFragmentId() {
        return R.id.confirmSeasonTicketFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 61: {
                loadSeasonTicket();
                break;
            }
            case 62: {
                showSeasonTicket(getView());
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void onRefresh() {
        // Clearing seasonTicket first makes updatePaymentView disable paying while the "mjd" data
        // reloads.
        seasonTicket = null;
        updatePaymentView(getView());
        view.clear();
        loader.reload("mjd", new SeasonTicketRefreshCallback(this));
    }

    @Override
    protected AbstractTicket getTicket() {
        return ticket;
    }
}

package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import no.calvadex.mobile.R;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.FetchTicketResponse;
import no.calvadex.mobile.model.OrderResponse;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.DialogCallback;
import no.calvadex.mobile.util.IntentFactory;

/**
 * Confirm-and-pay screen of a ticket: the subclass draws the ticket (layout), the base adds the
 * price, "change ticket" and "pay". Pay sends the order to TicketService (action 44) and, when the
 * service answers with the bought ticket (message 27), shows it; a failure (75) goes to
 * onFetchTicketError.
 */
public abstract class BaseTicketFragment extends BaseProductFragment {
    private static final int PURCHASE_TICKET_WITH_CREDIT_CARD = 44;

    protected PriceLoader productLoader;
    protected FetchTicketResponse fetchTicketResponse;
    private DbUpgradeService serviceConnection;
    /** The order placed by an earlier pay that was not paid yet ("OrderResponse"); pay then follows it up. */
    private Bundle pendingOrder;

    protected abstract View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState);

    protected abstract AbstractTicket getTicket();

    protected abstract double getPrice();

    protected abstract String getScreenName();

    protected abstract void onChangeTicket(Bundle arguments);

    protected abstract void onNavigateBack(Bundle arguments);

    protected abstract void onUpdatePayButton(Button payBtn);

    protected abstract void onUpdatePrices();

    protected abstract void onRefresh();

    protected boolean isTicketValid() {
        return true;
    }

    protected void onRootViewCreated(View root) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productLoader = new PriceLoader(getLoaderManager(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.g3b_base_ticket_fragment, container, false);
        final Bundle arguments = getActivity().getIntent().getExtras();
        ViewGroup ticketContainer = root.findViewById(R.id.g3b_ticket_container);
        View body = layout(ticketContainer, arguments, savedInstanceState);
        if (body != null && body.getParent() == null) {
            ticketContainer.addView(body);
        }
        root.findViewById(R.id.g3b_change_ticket_btn).setOnClickListener(v -> onChangeTicket(arguments));
        root.findViewById(R.id.g3b_pay_btn).setOnClickListener(v -> pay());
        onRootViewCreated(root);
        updatePaymentView(root);
        return root;
    }

    /**
     * Shows the price and enables pay as the subclass decides; quiet while prices are missing, and
     * for a root without the pay button (a ticket body before it is placed in this screen).
     */
    protected void updatePaymentView(View root) {
        Button payBtn = root == null ? null : root.findViewById(R.id.g3b_pay_btn);
        if (payBtn == null) {
            return;
        }
        onUpdatePayButton(payBtn);
        TextView priceTxt = root.findViewById(R.id.g3b_price_txt);
        String price = "";
        if (payBtn.isEnabled()) {
            try {
                price = getString(R.string.g3b_price, String.format(Locale.ROOT, "%.2f", getPrice()));
            } catch (RuntimeException e) {
                payBtn.setEnabled(false);
            }
        }
        priceTxt.setText(price);
    }

    private void pay() {
        if (!isTicketValid()) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        Bundle order = new Bundle();
        order.putBundle("AbstractTicket", getTicket().toBundle());
        order.putDouble("price", getPrice());
        order.putString("screenName", getScreenName());
        Bundle data = new Bundle();
        data.putString("sourceClassName", getClass().getName());
        data.putBundle("TicketOrder", order);
        Intent intent = pendingOrder != null
                ? TicketService.createOrderResponseIntent(context, getClass().getName(), new OrderResponse(pendingOrder))
                : TicketService.createActionIntent(context, PURCHASE_TICKET_WITH_CREDIT_CARD, data);
        if (serviceConnection == null) {
            serviceConnection = DbUpgradeService.bind(serviceBinder, context, getClass().getName(), TicketService.class, intent);
        } else {
            context.startService(intent);
        }
    }

    private void stopTicketService() {
        if (serviceConnection != null) {
            serviceConnection.unbind(getActivity().getApplicationContext());
            serviceConnection = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 27: {
                stopTicketService();
                Bundle ticketBundle = msg.getData().getBundle("ticket");
                if (ticketBundle != null) {
                    fetchTicketResponse = new FetchTicketResponse(AbstractTicket.fromBundle(ticketBundle));
                }
                startActivity(IntentFactory.createTicketDetailsIntent(getActivity(), ticketBundle, null,
                        msg.getData().getBundle("serviceException")));
                getActivity().finish();
                break;
            }
            case 75:
                stopTicketService();
                if (msg.getData().containsKey("OrderResponse")) {
                    pendingOrder = msg.getData().getBundle("OrderResponse");
                }
                onFetchTicketError(new ServiceResponse(msg.getData()));
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    protected void onFetchTicketError(ServiceResponse result) {
        showServiceError(result.exception, null, result.getDetails());
    }

    /** A two-button dialog; the answer goes to DialogCallback (if implemented) and onDialogResult. */
    protected void showDialog(final int requestCode, int titleRes, String message, int posBtnRes, int negBtnRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(posBtnRes, (d, w) -> {
                    if (this instanceof DialogCallback) {
                        ((DialogCallback) this).onPositiveClick(requestCode);
                    }
                    onDialogResult(requestCode, android.app.Activity.RESULT_OK);
                })
                .setNegativeButton(negBtnRes, (d, w) -> {
                    if (this instanceof DialogCallback) {
                        ((DialogCallback) this).onNegativeClick(requestCode);
                    }
                    onDialogResult(requestCode, android.app.Activity.RESULT_CANCELED);
                })
                .show();
    }

    public void onDialogResult(int requestCode, int resultCode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onDialogResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getTicket() != null) {
            outState.putBundle("AbstractTicket", getTicket().toBundle());
        }
        if (fetchTicketResponse != null) {
            outState.putBundle("FetchTicketResponse", fetchTicketResponse.toBundle());
        }
    }

    @Override
    public void onDestroy() {
        stopTicketService();
        super.onDestroy();
    }
}

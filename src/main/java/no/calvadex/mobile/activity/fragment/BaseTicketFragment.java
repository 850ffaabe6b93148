/*
 * Drives one purchase with three fields: payment (the chosen method), pendingOrder (a placed but
 * unpaid order) and serviceConnection (the bound ticket service). Each pay tap picks its next step
 * from these fields. Service replies move them on in handleMessage, and the results of the picker
 * and the card page come back in onActivityResult. The first request binds the service and later
 * ones only start it. Replies 27 and 75 unbind it, so the next request binds again. Of the three,
 * only the payment method is read back after a restart.
 */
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
import no.calvadex.mobile.data.repository.PaymentRepository;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AddOrderResponse;
import no.calvadex.mobile.model.FetchTicketResponse;
import no.calvadex.mobile.model.OrderResponse;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.PickPaymentQuery;
import no.calvadex.mobile.model.TicketOrder;
import no.calvadex.mobile.model.paymenttype.PaymentTypeQuery;
import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.model.purchase.payment.SelectedPaymentResult;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.AppConfig;
import no.calvadex.mobile.util.DialogCallback;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * Confirm-and-pay screen of a ticket: the subclass draws the ticket (layout), the base adds the
 * payment method row (opens Pick payment), the price, "change ticket" and "pay". Pay places the
 * order (TicketService.createTicketOrderIntent); the unpaid order is then paid with the chosen
 * method: by SMS (createAddOrderIntent), or on the card page at its paymentUrl, whose ok result
 * fetches the ticket (createOrderResponseIntent). When the service answers with the bought ticket
 * (message 27) it is shown; a failure (75) goes to onFetchTicketError.
 */
public abstract class BaseTicketFragment extends BaseProductFragment {
    /**
     * Request codes that let onActivityResult tell the payment picker's result from the card
     * page's.
     */
    private static final int PICK_PAYMENT = 2014;
    private static final int CARD_PAGE = 4074;
    /** The payment type id of payment by SMS (on the phone bill). */
    private static final String SMS = "sms";

    protected PriceLoader productLoader;
    protected FetchTicketResponse fetchTicketResponse;
    /**
     * Non-null only while the ticket service is bound; send and stopTicketService both decide what
     * to do from it.
     */
    private DbUpgradeService serviceConnection;
    /** The order placed by an earlier pay that was not paid yet ("OrderResponse"); pay then follows it up. */
    private Bundle pendingOrder;
    /** The chosen payment method ("MethodOfPayment"), or null while none is chosen. */
    private PaymentInfo payment;

    /**
     * Returns the ticket body; the base adds it to ticket_container only when it has no parent
     * yet, so a subclass may attach it itself.
     */
    protected abstract View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState);

    protected abstract AbstractTicket getTicket();

    protected abstract double getPrice();

    protected abstract String getScreenName();

    protected abstract void onChangeTicket(Bundle arguments);

    protected abstract void onNavigateBack(Bundle arguments);

    /**
     * Runs before the price is shown; whether the button ends up enabled decides if a price is
     * formatted at all.
     */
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
        // Only the chosen payment method is restored; pendingOrder starts empty again, so the next
        // pay places a new order.
        if (savedInstanceState != null && savedInstanceState.containsKey("MethodOfPayment")) {
            payment = PaymentInfo.fromBundle(savedInstanceState.getBundle("MethodOfPayment"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.base_ticket_fragment, container, false);
        // These are the hosting activity's intent extras, not the fragment's own arguments; the
        // same bundle goes to layout and to change ticket.
        final Bundle arguments = getActivity().getIntent().getExtras();
        ViewGroup ticketContainer = root.findViewById(R.id.ticket_container);
        View body = layout(ticketContainer, arguments, savedInstanceState);
        if (body != null && body.getParent() == null) {
            ticketContainer.addView(body);
        }
        root.findViewById(R.id.change_ticket_btn).setOnClickListener(v -> onChangeTicket(arguments));
        root.findViewById(R.id.pay_btn).setOnClickListener(v -> pay());
        root.findViewById(R.id.payment_method_row).setOnClickListener(v -> pickPayment());
        onRootViewCreated(root);
        // Runs after onRootViewCreated, so any setup the subclass does there shows in the first
        // pay-button and price state.
        updatePaymentView(root);
        return root;
    }

    /**
     * Shows the price and enables pay as the subclass decides; quiet while prices are missing, and
     * for a root without the pay button (a ticket body before it is placed in this screen).
     */
    protected void updatePaymentView(View root) {
        Button payBtn = root == null ? null : root.findViewById(R.id.pay_btn);
        if (payBtn == null) {
            return;
        }
        onUpdatePayButton(payBtn);
        TextView priceTxt = root.findViewById(R.id.payment_price_txt);
        String price = "";
        // A disabled button leaves the price blank. If getPrice throws, the button is disabled and
        // no price is shown. Example: getPrice of 149.5 is formatted as "149.50", always with a
        // dot, because of Locale.ROOT.
        if (payBtn.isEnabled()) {
            try {
                price = getString(R.string.price, String.format(Locale.ROOT, "%.2f", getPrice()));
            } catch (RuntimeException e) {
                payBtn.setEnabled(false);
            }
        }
        priceTxt.setText(price);
        ClickableRow paymentRow = root.findViewById(R.id.payment_method_row);
        // A saved card reference shows its own name, a freshly picked method shows the method's
        // name, and with no method chosen the row asks the user to choose one.
        paymentRow.setValue(payment instanceof PaymentReference ? ((PaymentReference) payment).getName(getActivity())
                : payment != null ? payment.getPaymentMethod().name : getString(R.string.choose_payment));
    }

    private void pickPayment() {
        // Only a saved reference is passed as the current choice, so a freshly picked method is
        // not preselected in the picker.
        PaymentReference current = payment instanceof PaymentReference ? (PaymentReference) payment : null;
        startActivityForResult(PickPaymentFragment.createActivityIntent(getActivity(),
                new PickPaymentQuery(2, new PaymentTypeQuery(0), null, current)), PICK_PAYMENT);
    }

    private void pay() {
        if (!isTicketValid()) {
            return;
        }
        // Order of checks: without a method the picker opens. With a method and an unpaid order,
        // that order is paid. Otherwise a new order is placed, and its reply (75 with
        // OrderResponse) goes on to payOrder.
        if (payment == null) {
            pickPayment();
        } else if (pendingOrder != null) {
            payOrder();
        } else {
            send(TicketService.createTicketOrderIntent(getActivity(), getClass().getName(), new TicketOrder(getTicket())));
        }
    }

    /** Pays the placed (unpaid) order with the chosen method. */
    private void payOrder() {
        Context context = getActivity().getApplicationContext();
        SelectedPaymentResult selected = payment instanceof SelectedPaymentResult ? (SelectedPaymentResult) payment : null;
        // Only a SelectedPaymentResult whose id is sms pays through the service; every other
        // method, saved references included, opens the card page.
        if (selected != null && SMS.equals(selected.paymentMethod.id)) {
            send(TicketService.createAddOrderIntent(context, getClass().getName(), new AddOrderResponse(pendingOrder)));
        } else {
            // The order's paymentUrl is appended to the configured server url, and the pending
            // order bundle is handed to the page as well.
            startActivityForResult(PaymentInputFragment.createActivityIntent(context,
                    AppConfig.getServerUrl(context) + pendingOrder.getString("paymentUrl"), false, pendingOrder), CARD_PAGE);
        }
    }

    private void send(Intent intent) {
        Context context = getActivity().getApplicationContext();
        // The first request binds the service with this intent; while the binding is held, later
        // intents are sent with startService.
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
                // Unbinds first, since this reply ends the request and the next request must bind
                // again.
                stopTicketService();
                Bundle ticketBundle = msg.getData().getBundle("ticket");
                // A missing ticket bundle still opens the details screen, with a null ticket and
                // any service exception, and this screen finishes either way.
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
                    // A newly placed order goes on to its payment; a pending one stays unpaid.
                    boolean placed = pendingOrder == null;
                    pendingOrder = msg.getData().getBundle("OrderResponse");
                    if (placed) {
                        payOrder();
                        break;
                    }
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
        if (requestCode == PICK_PAYMENT && resultCode == android.app.Activity.RESULT_OK) {
            // The picker returns the method under MethodOfPayment, the same key that
            // onSaveInstanceState uses.
            payment = PaymentInfo.fromBundle(data.getBundleExtra("MethodOfPayment"));
            updatePaymentView(getView());
        } else if (requestCode == CARD_PAGE && resultCode == android.app.Activity.RESULT_OK) {
            OrderResponse order = new OrderResponse(data.getBundleExtra("returnPackage"));
            // Only a newly entered card marked save is kept. It becomes a PaymentReference named
            // after the method and keyed by this order's id, PaymentRepository stores it, and it
            // replaces the chosen payment for later pays.
            if (payment instanceof SelectedPaymentResult && ((SelectedPaymentResult) payment).save) {
                // The card paid for this order is kept for later purchases.
                payment = new PaymentReference(payment.getPaymentMethod().name, order.orderId, null, 0);
                PaymentRepository.saveReference(getActivity(), (PaymentReference) payment);
                updatePaymentView(getView());
            }
            // Sent whether or not the card was saved; the service's reply (27 or 75) finishes the
            // flow in handleMessage.
            send(TicketService.createOrderResponseIntent(getActivity(), getClass().getName(), order));
        }
        // Every result, including cancelled ones and those for other request codes, also goes to
        // onDialogResult.
        onDialogResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ticket and fetched response are saved for subclasses; onCreate here reads back only
        // the payment method.
        if (getTicket() != null) {
            outState.putBundle("AbstractTicket", getTicket().toBundle());
        }
        if (fetchTicketResponse != null) {
            outState.putBundle("FetchTicketResponse", fetchTicketResponse.toBundle());
        }
        if (payment != null) {
            outState.putBundle("MethodOfPayment", payment.toBundle());
        }
    }

    @Override
    public void onDestroy() {
        // Releases a binding left open by a request whose reply has not arrived.
        stopTicketService();
        super.onDestroy();
    }
}

/*
 * Shows a ticket that was bought in advance and downloads it by its pickup code. onCreate reads
 * the ticket details from the activity extras. onCreateView builds the ticket view through
 * TicketViewFactory and, for season tickets, also fills in the season data. downloadTicket first
 * requires accepted terms, shows a spinner, and sends a pickup intent to TicketService through a
 * bound DbUpgradeService connection. Results arrive in handleMessage: message 27 carries the
 * ticket bundle and opens its details, and message 75 carries a ServiceResponse whose error code
 * picks how the error is shown. Both messages, and onDestroy, unbind the service connection.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TermsOfUseActivity;
import no.calvadex.mobile.common.network.Network;
import no.calvadex.mobile.controller.pickup.PrePurchaseController;
import no.calvadex.mobile.dialog.SpinnerDialog;
import no.calvadex.mobile.error.ErrorException;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.loader.PriceLoader;
import no.calvadex.mobile.model.PrePurchasedTicket;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.TextLinks;
import no.calvadex.mobile.view.ticket.SeasonTicketView;
import no.calvadex.mobile.view.ticket.TicketViewFactory;

import org.json.JSONException;

/**
 * View for confirming and downloading a pre purchased ticket identified by its pickup code.
 */
public class ConfirmPrePurchasedTicketFragment extends BaseProductFragment {
    /**
     * Created in onCreate and used to load season ticket products when message 61 arrives.
     */
    protected PriceLoader productLoader;
    protected PrePurchaseController controller;
    private PrePurchasedTicket prePurchasedTicket;
    private TicketViewFactory view;
    private DataLoader loader;
    /**
     * Non-null only while a service binding exists. downloadTicket binds when it is null and
     * otherwise starts the service directly; stopTicketService unbinds it and resets it to null.
     */
    private DbUpgradeService serviceConnection;
    /**
     * Taken from the intent extras, then from saved state; when neither has it, it is loaded from
     * the "mjd" data.
     */
    SeasonTicketData seasonTicket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerController returns the controller it was given, so the result is cast back to
        // PrePurchaseController.
        controller = (PrePurchaseController) registerController(new PrePurchaseController(this));
        super.onCreate(savedInstanceState);

        Analytics.logEvent(getActivity(), "confirmPrePurchasedTicket");

        loader = new DataLoader(getLoaderManager(), getActivity());
        productLoader = new PriceLoader(getLoaderManager(), getActivity());
        Bundle extras = getActivity().getIntent().getExtras();
        // Assumes the activity was started with extras that hold a
        // "PrePurchasedTicketDetailsResponse" bundle.
        prePurchasedTicket = new PrePurchasedTicket(extras.getBundle("PrePurchasedTicketDetailsResponse"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.confirm_pre_purchased_ticket_fragment, container, false);
        view = TicketViewFactory.create(prePurchasedTicket.ticket, getActivity());
        ViewGroup layoutRoot = rootView.findViewById(R.id.layout_root);
        // Inserted at index 0, so the ticket view sits above the children already declared in the
        // fragment layout.
        layoutRoot.addView(view.inflate(container), 0);

        if (view instanceof SeasonTicketView) {
            loadSeasonTicketData(savedInstanceState);
        }
        int ticketDaysBeforeStart = prePurchasedTicket.ticket.getStartBeforeDays();
        // Uses the singular text only for exactly 1 day. Any other count, including 0, uses the
        // plural string with the number filled in; for example, 3 gives the plural text with 3.
        if (ticketDaysBeforeStart == 1) {
            ((TextView) rootView.findViewById(R.id.start_ticket_before_info_txt)).setText(R.string.start_ticket_before_singular);
        } else {
            ((TextView) rootView.findViewById(R.id.start_ticket_before_info_txt)).setText(getString(R.string.start_ticket_before_plural, ticketDaysBeforeStart));
        }

        rootView.findViewById(R.id.download_ticket_btn).setOnClickListener(new DownloadTicketClickListener(this));

        return rootView;
    }

    @Override
    public void onStart() {
        ViewGroup rootView = (ViewGroup) getView();
        final TextView termsOfUseLink = rootView.findViewById(R.id.terms_of_use_link_txt);
        final String termsLinkStr = getString(R.string.terms_of_use_link);
        // TextLinks.build attaches the two spans to the link text. The LinkMovementMethod set
        // below is what makes those spans respond to taps.
        termsOfUseLink.setText(TextLinks.build(termsLinkStr, new TermsOfUseMessageSpan(this), new TermsOfUseLinkSpan(this)));
        termsOfUseLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The link is hidden when no network is available and shown again when the terms activity
        // returns RESULT_OK.
        updateTermsOfUseLink(rootView);
        super.onStart();
    }

    /**
     * Intent extras take precedence over saved state. Message 62 passes null, which re-reads only
     * the extras or else triggers a fresh load.
     */
    private void loadSeasonTicketData(Bundle savedInstanceState) {
        try {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null && extras.containsKey("SeasonTicketData")) {
                seasonTicket = new SeasonTicketData(extras.getBundle("SeasonTicketData"));
            } else if (savedInstanceState != null && savedInstanceState.containsKey("SeasonTicketData")) {
                seasonTicket = new SeasonTicketData(savedInstanceState.getBundle("SeasonTicketData"));
            }
        } catch (JSONException e) {
            //no-op
        }

        if (seasonTicket == null) {
            loader.load("mjd", new PrePurchasedSeasonDataCallback(this));
        } else {
            // If the view cannot apply the season data, the user sees a product-unavailable toast
            // and the activity closes.
            try {
                ((SeasonTicketView) view).setSeasonTicketData(seasonTicket, false);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.product_unavailable, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
    }

    private void updateTermsOfUseLink(View rootView) {
        TextView termsOfUseLink = rootView.findViewById(R.id.terms_of_use_link_txt);
        termsOfUseLink.setVisibility(Network.isAvailable(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        stopTicketService();
        super.onDestroy();
    }

    private void stopTicketService() {
        if (serviceConnection != null) {
            serviceConnection.unbind(getActivity().getApplicationContext());
            serviceConnection = null;
        }
    }

    /**
     * Does nothing without a pickup code. While the terms are not accepted, the terms-of-use screen
     * is opened with request 2009, and onActivityResult retries the download on RESULT_OK.
     */
    void downloadTicket() {
        if (prePurchasedTicket != null && !TextUtils.isEmpty(prePurchasedTicket.pickupCode)) {
            if (!Network.isTermsAccepted(getActivity())) {
                Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
                startActivityForResult(intent, 2009);
                return;
            }
            // Reuses a spinner that is already shown, so a retry after accepting the terms does
            // not stack a second dialog. A new one is shown with request code 3411.
            SpinnerDialog dialog = SpinnerDialog.find(getFragmentManager());
            if (dialog == null) {
                dialog = SpinnerDialog.newInstance(getString(R.string.dialog_downloading_ticket_spinner), false);
                dialog.showFor(this, 3411);
            }

            // Forward to TicketService for pickup and store of the ticket
            Intent intent = TicketService.createPickupIntent(getActivity().getApplicationContext(), prePurchasedTicket.pickupCode, getClass().getName());
            if (serviceConnection == null) {
                // The first download binds the service with the pickup intent. Later calls while
                // still bound deliver the intent through startService instead.
                serviceConnection = DbUpgradeService.bind(serviceBinder, getActivity().getApplicationContext(), getClass().getName(), TicketService.class, intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    @Override
    protected void onProductError(LinkedHashMap data) {
        /* Product errors are not shown here */
    }

    @Override
    public int getFragmentId() {
        return R.id.prePurchasedTicketDownloadFragment;
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 27: {
                // Stop background service
                stopTicketService();
                // Fetch ticket bundle and ServiceException from the message
                Bundle ticketBundle = msg.getData().getBundle("ticket");
                Bundle exBundle = msg.getData().getBundle("serviceException");
                // Show the downloaded ticket in detail view
                Intent intent = IntentFactory.createTicketDetailsIntent(getActivity(), ticketBundle, null, exBundle);
                // The task stack places MainActivity under the ticket details, so going back from
                // the details lands in MainActivity rather than on this screen.
                TaskStackBuilder.create(getActivity()).addNextIntent(new Intent(getActivity(), MainActivity.class)).addNextIntent(intent).startActivities();
                break;
            }
            case 36: {
                // Message 36 dismisses any spinner before the base class handles the message.
                SpinnerDialog dialog = SpinnerDialog.find(getFragmentManager());
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                super.handleMessage(msg);
                break;
            }
            case 61: {
                // Message 61 loads season ticket products, and message 62 reloads the season data
                // from the intent extras alone.
                productLoader.loadSeasonTicketProducts(new PrePurchasedSeasonTicketCallback(this));
                break;
            }
            case 62: {
                loadSeasonTicketData(null);
                break;
            }
            case 75: {
                // Stop background service
                stopTicketService();

                ServiceResponse sr = new ServiceResponse(msg.getData());
                // Hide the spinner
                if (isAdded()) {
                    SpinnerDialog dialog = SpinnerDialog.find(getFragmentManager());
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                    }

                    if (sr.exception instanceof ServerException) {
                        ServerException ex = (ServerException) sr.exception;
                        switch (ex.code) {
                            // Code 50 goes to the controller. Codes 201, 871 and 872 reopen the
                            // pickup section with the pickup code and error code, then close this
                            // activity. Code 904 reports the product as unavailable, 911 shows a
                            // dialog with a callback, 1009 shows the error without details, and
                            // any other code shows it with details.
                            case 50:
                                controller.handleError(ex, true);
                                break;
                            case 201:
                            case 871:
                            case 872: {
                                Bundle args = new Bundle();
                                args.putString("pickup_code", prePurchasedTicket.pickupCode);
                                args.putInt("responseCode", ex.code);
                                final Intent intent = IntentFactory.createMainIntent(getActivity(), MainActivity.SECTION_PICKUP, true, args);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            break;

                            case 904: {
                                controller.handleUnavailable(true);
                                break;
                            }
                            case 911:
                                dialogHelper.showError(ex, true, new PrePurchasedErrorDialogCallback(this));
                                break;
                            case 1009: {
                                showServiceError(ex, null, null);
                                break;
                            }
                            default: {
                                showServiceError(ex, null, sr.getDetails());
                                break;
                            }
                        }
                    } else if (sr.exception instanceof ErrorException) {
                        showServiceError(sr.exception, null, sr.getDetails());
                    } else {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), R.string.exception_server_error_title, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 101: {
                downloadTicket();
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2009:
                // Only RESULT_OK retries the download; a cancelled terms screen leaves this screen
                // as it was.
                if (resultCode == Activity.RESULT_OK) {
                    updateTermsOfUseLink(getView());
                    downloadTicket();
                }
                break;
        }
    }
}

/*
 * Shows a saved ticket and starts a repeat purchase of it. The purchase starts when the user taps
 * renew, or at once when the launching intent asks for a forward renew. createActivityIntent puts
 * the ticket bundle and the renew mode name into the intent. onCreate rebuilds the ticket from the
 * hosting activity's intent, and onCreateView reads the mode. Each purchase goes through
 * PurchaseController with a callback that opens the purchase confirmation screen. A retry result
 * arriving in onActivityResult repeats the purchase with the origin it carries.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.RenewTicketActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.service.alarm.AlarmScheduler;
import no.calvadex.mobile.repository.purchase.PurchaseController;
import no.calvadex.mobile.repository.purchase.PurchaseDetails;
import no.calvadex.mobile.repository.purchase.PurchaseRequest;
import no.calvadex.mobile.repository.purchase.TicketOrigin;
import no.calvadex.mobile.network.request.callback.CacheRequestCallbackBase;
import no.calvadex.mobile.request.data.ScheduleCallback;
import no.calvadex.mobile.util.ActivityUtils;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.util.TicketDetailsFactory;
import no.calvadex.mobile.model.room.Ticket;
import no.calvadex.mobile.view.module.TicketSummaryPanel;

public class RenewTicketFragment extends FragmentControllerBase {
    public static final String TAG = "RenewTicketFragment";
    private Ticket ticket;
    private DialogController mDialogController;
    private OfflineSnackbarController mOfflineSnackbarController;

    /**
     * Stores the ticket under Ticket's extra key and the mode under its enum name. onCreate needs
     * the ticket bundle; onCreateView still works when the mode extra is missing.
     */
    public static Intent createActivityIntent(Context context, Ticket details, RenewMode renewMode) {
        Intent result = new Intent(context, RenewTicketActivity.class);
        result.putExtra(Ticket.getExtraKey(), details.toBundle());
        result.putExtra(RenewMode.actionExtra, renewMode.name());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstantState){
        // Both controllers are added before super.onCreate runs. These same two instances are
        // later handed to every purchase callback.
        mOfflineSnackbarController = addController(new OfflineSnackbarController(this));
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        super.onCreate(savedInstantState);

        //noinspection ConstantConditions
        final Bundle arguments = getActivity().getIntent().getExtras();
        // Reads the ticket from the activity's intent rather than from fragment arguments. It
        // expects the bundle written by createActivityIntent.
        ticket = new Ticket(arguments.getBundle(Ticket.getExtraKey()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState){
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.renew_ticket_fragment, container, false);

        View btnRenew = result.findViewById(R.id.renew_btn);
        // A manual tap tags the purchase with NOTIFICATION_PAGE, while a forward renew uses
        // NOTIFICATION_DIRECT, so the origin key passed to the callback tells the two apart.
        btnRenew.setOnClickListener((v) -> onClickRepeatPurchase(TicketOrigin.NOTIFICATION_PAGE));
        View btnDisable = result.findViewById(R.id.disable_ticket_notification_btn);
        // Request code 0 is not handled in onActivityResult and falls through to super.
        btnDisable.setOnClickListener((v) -> startActivityForResult(TicketNotificationSettingsFragment.createActivityIntent(v.getContext()), 0));

        //noinspection ConstantConditions
        if (! getActivity().getIntent().hasExtra(RenewMode.actionExtra)) {
            return result;
        }

        //noinspection ConstantConditions
        RenewMode renewMode = RenewMode.valueOf(getActivity().getIntent().getStringExtra(RenewMode.actionExtra));
        switch (renewMode) {
            // FORWARD_RENEW starts the purchase straight away and does not call
            // setLayoutRootVisible. Only NONE makes the layout root and the activity content
            // visible.
            case FORWARD_RENEW:
                onClickRepeatPurchase(TicketOrigin.NOTIFICATION_DIRECT);
                break;
            case NONE:
                setLayoutRootVisible(result);
                break;
        }
        // Runs after the switch for both modes.
        AlarmScheduler.schedule(this, new ScheduleCallback());
        return result;
    }

    private void setLayoutRootVisible(ViewGroup parent) {
        View v = parent.findViewById(R.id.layout_root);
        v.setVisibility(View.VISIBLE);
        //noinspection ConstantConditions
        v = ActivityUtils.getContentView(getActivity());
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTicketView();
    }

    /**
     * Called from onResume, so the panel is bound again with the current time on every resume. It
     * does nothing if the view or the panel is absent.
     */
    private void updateTicketView() {
        if (getView() == null)
            return;

        TicketSummaryPanel ticketSummaryPnl = getView().findViewById(R.id.ticket_summary_pnl);
        if (ticketSummaryPnl == null)
            return;

        ticketSummaryPnl.bind(ticket, System.currentTimeMillis(), true);
        ticketSummaryPnl.setOnClickListener((view) -> startActivity(ViewTicketFragment.Companion.createActivityIntent(getContext(), ticket, false, null)));
    }

    /**
     * Builds the request from the stored ticket and the given origin. The origin's key goes to the
     * callback base together with both controllers.
     */
    private void onClickRepeatPurchase(TicketOrigin ticketOrigin) {
        final PurchaseRequest request = new PurchaseRequest(ticket, ticketOrigin);
        PurchaseController.Companion.purchase(request,
            new CacheRequestCallbackBase<PurchaseDetails>(getContext(), this, mDialogController, mOfflineSnackbarController, ticketOrigin.getKey()) {
                @Override
                public void onSuccess(PurchaseDetails details) {

                    // Before the confirmation intent is built, the returned purchase details get
                    // details derived from the original ticket.
                    details.setDetails(TicketDetailsFactory.Companion.create(ticket.getDetails()));
                    Intent intent = ConfirmPurchaseFragment.createActivityIntent(context, details);

                    //noinspection ConstantConditions
                    String renewMode = RenewTicketFragment.this.getActivity().getIntent().getStringExtra(RenewMode.actionExtra);
                    if (RenewMode.FORWARD_RENEW.name().equals(renewMode)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        //noinspection ConstantConditions
                        RenewTicketFragment.this.getActivity().overridePendingTransition(0, 0);
                    }
                    RenewTicketFragment.this.startActivity(intent);
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Logger.log(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);

        // Only the retry code is handled here. On RESULT_OK, the origin is read from the
        // "returnPackage" bundle and the purchase runs again with it; any other result for that
        // code does nothing.
        switch (requestCode) {
            case TicketOrigin.RETRY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK){
                    Bundle result = data.getBundleExtra("returnPackage");
                    final TicketOrigin ticketOrigin = TicketOrigin.Companion.fromBundle(result);
                    onClickRepeatPurchase(ticketOrigin);
                }
                break;
            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public enum RenewMode {
        NONE(0), FORWARD_RENEW(1);

        /**
         * The intent extra key under which the mode name is stored and read.
         */
        public static String actionExtra = "Action";
        private int value;

        RenewMode(int value) {
            this.value = value;
        }
    }
}

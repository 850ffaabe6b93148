/*
 * Starts a restore through TicketService and waits for its reply on a main-thread Handler. The
 * first restore binds the service through DbUpgradeService under the fragment's class name, and a
 * later restore made while still bound only starts the service again with the new intent. A
 * spinner snackbar shows from the start until a reply arrives, and on reply the binding is
 * released before the result is acted on.
 */
package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.fragment.RestoreSummaryFragment;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.model.DeviceStore;
import no.calvadex.mobile.model.restore.ReconstructState;
import no.calvadex.mobile.model.restore.RestoreSummary;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.service.ticket.restore.RestoreTicketFactory;

/**
 * Restores tickets from another installation (a cloud backup or an app id with its password) in
 * TicketService and takes its answer: 97 opens the summary; on 75 an unknown app id (server code
 * 200) goes to the fragment as result 4059 with "AppServerException", other errors to a dialog.
 */
public class RestoreController {
    private final Fragment fragment;
    private final DialogController dialogController;
    private final OfflineSnackbarController snackbarController;
    /**
     * Bound to the main looper, so onServiceMessage can touch views and the fragment directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            onServiceMessage(message);
        }
    };
    /**
     * Set by the first restore call and reset to null once its reply is handled.
     */
    private DbUpgradeService service;

    public RestoreController(Fragment fragment, DialogController dialogController,
                             OfflineSnackbarController snackbarController, DeviceStore deviceStore) {
        this.fragment = fragment;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
    }

    public void restore(RestoreTicketFactory factory) {
        // The service is bound and started with the application context, so it is not tied to the
        // activity's lifetime.
        Context context = fragment.requireContext().getApplicationContext();
        Intent intent = TicketService.createReconstructIntent(context,
                new ReconstructState(factory.toBundle()), fragment.getClass().getName());
        snackbarController.showSpinner(R.string.dialog_loading_spinner, null);
        if (service == null) {
            service = DbUpgradeService.bind(handler, context, fragment.getClass().getName(), TicketService.class, intent);
        } else {
            context.startService(intent);
        }
    }

    private void onServiceMessage(Message message) {
        // Other message codes are ignored, which leaves both the binding and the spinner in place.
        if (message.what != 97 && message.what != 75) {
            return;
        }
        if (service != null) {
            service.unbind(fragment.requireContext().getApplicationContext());
            service = null;
        }
        snackbarController.hideSpinner();
        // Beyond this point the fragment must be attached, because both the summary path and the
        // error path need its context.
        if (!fragment.isAdded()) {
            return;
        }
        if (message.what == 97) {
            fragment.startActivity(RestoreSummaryFragment.createActivityIntent(fragment.requireContext(),
                    new RestoreSummary(message.getData().getBundle("ReconstructSummary"))));
            return;
        }
        Exception error = new ServiceResponse(message.getData()).exception;
        // Server code 200 goes to the fragment to handle. Any other exception, including a null
        // one, becomes a dialog, and anything that is not already a ServiceError is wrapped under
        // the generic server error text.
        if (error instanceof ServerException && ((ServerException) error).code == 200) {
            Intent data = new Intent();
            data.putExtra("AppServerException", error);
            fragment.onActivityResult(4059, Activity.RESULT_OK, data);
        } else {
            dialogController.showError(error instanceof ServiceError ? (ServiceError) error
                    : new ServiceError(fragment.getString(R.string.exception_server_error), error), 0);
        }
    }
}

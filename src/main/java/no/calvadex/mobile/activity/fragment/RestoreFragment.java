/*
 * Lets the user restore data onto this device from either a previous device found in cloud storage
 * (automatic mode) or a previous app ID typed in with a password (manual mode). The device list
 * comes from CloudDeviceStore, passes through CloudDeviceLoader and then DeviceInfoLoader, is
 * cached in cloudDevices and kept across recreation in the instance state. A chosen source is
 * stored in reconstructState; after the confirm dialog or password dialog returns through
 * onActivityResult, startReconstruct hands it to TicketService via a DbUpgradeService binding.
 * Service replies arrive in handleMessage, which drives spinner and progress dialogs, opens the
 * summary screen on success and routes errors by code. The binding is released on success, on
 * error and in onDestroy.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.RestoreSummaryActivity;
import no.calvadex.mobile.common.fragment.LoadingSpinnerHelper;
import no.calvadex.mobile.controller.pickup.PrePurchaseController;
import no.calvadex.mobile.common.fragment.ServiceHelper;
import no.calvadex.mobile.data.prefs.CloudDeviceStore;
import no.calvadex.mobile.dialog.ConfirmDialog;
import no.calvadex.mobile.dialog.DialogBuilder;
import no.calvadex.mobile.dialog.PasswordDialog;
import no.calvadex.mobile.dialog.ProgressDialog;
import no.calvadex.mobile.dialog.SpinnerDialog;
import no.calvadex.mobile.dialog.TransferProgressDialog;
import no.calvadex.mobile.error.ErrorException;
import no.calvadex.mobile.error.RequestException;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceResponse;
import no.calvadex.mobile.error.request.ServerRequest;
import no.calvadex.mobile.loader.CloudDeviceLoader;
import no.calvadex.mobile.loader.DeviceInfoLoader;
import no.calvadex.mobile.loader.DeviceInfoLoaderCallbacks;
import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.model.PasswordResult;
import no.calvadex.mobile.model.restore.ManualSource;
import no.calvadex.mobile.model.restore.ReconstructMode;
import no.calvadex.mobile.model.restore.ReconstructState;
import no.calvadex.mobile.model.restore.ReconstructSummary;
import no.calvadex.mobile.service.DbUpgradeService;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.RestoreListener;
import no.calvadex.mobile.util.TitleBarHelper;
import no.calvadex.mobile.view.TextLinks;
import no.calvadex.mobile.view.module.FormattedTextInput;

public class RestoreFragment extends BaseServiceFragment implements RestoreListener {
    /**
     * Created in onCreate; used both for the normal device load and for the missing-password path
     * in onActivityResult.
     */
    private CloudDeviceLoader cloudDeviceLoader;
    PrePurchaseController controller;
    ServiceHelper serviceHelper;
    LoadingSpinnerHelper spinnerHelper;
    /**
     * Holds CloudDevice items. Null means not yet loaded or restored, which makes onCreateView
     * start a load; an empty list means none were found.
     */
    List cloudDevices;

    /**
     * The chosen source. startReconstruct and showTransferSpinner read its mode, so it must be set
     * before either runs; it is saved under the key "ReconstructMode".
     */
    ReconstructState reconstructState;

    /**
     * Non-null only while bound; startRestoreService binds when it is null and otherwise just
     * starts the service with the intent.
     */
    private DbUpgradeService dbUpgradeService;

    /**
     * Both headers share these two animations for their expand icons.
     */
    private Animation expandAnimation, collapseAnimation;
    FormattedTextInput appIdInput;
    private View.OnClickListener deviceClickListener;

    /**
     * The result returns to onActivityResult under request 3004: OK with a password starts a
     * manual restore, the missing-password result reloads cloud devices instead.
     */
    final void showPasswordDialog() {
        getView().findViewById(R.id.focusable_layout_root).requestFocus();
        DialogBuilder builder = new DialogBuilder();
        builder.positiveButtonText = getString(R.string.ok);
        builder.negativeButtonText = getString(R.string.cancel);
        ProgressDialog.newInstance(false,
                builder.setTitle(getString(R.string.dialog_enter_password_title))
                        .setMessage(getString(R.string.restore_password_info)),
                getString(R.string.missing_password_restore_link)).showForResult(this, 3004);
    }

    /**
     * Does nothing without a state; the message reads automaticSource, so it expects a state whose
     * automatic source is set. An OK result comes back as 3013 and starts the restore.
     */
    final void showConfirmRestoreDialog() {
        if (reconstructState != null) {
            DialogBuilder builder = new DialogBuilder()
                    .setTitle(getString(R.string.dialog_confirm_restore_title))
                    .setMessage(getString(R.string.dialog_confirm_restore_text,
                            reconstructState.automaticSource.name));
            builder.positiveButtonText = getString(R.string.dialog_confirm_restore_posBtn);
            builder.negativeButtonText = getString(R.string.cancel);
            ConfirmDialog.newInstance(builder).showForResult(this, 3013);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The three helpers are registered before super.onCreate so the base class already has
        // them in place when its own onCreate runs.
        spinnerHelper = (LoadingSpinnerHelper) addHelper(new LoadingSpinnerHelper(this,
                R.string.dialog_loading_spinner));
        serviceHelper = (ServiceHelper) addHelper(new ServiceHelper(this,
                new ServerRequest(getActivity(),
                        this.getClass().getName())));
        controller = (PrePurchaseController) addHelper(new PrePurchaseController(this));

        super.onCreate(savedInstanceState);

        cloudDeviceLoader = new CloudDeviceLoader(getLoaderManager(), getActivity().getApplicationContext());
        deviceClickListener = new DeviceClickListener(this);

        expandAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_left);
        collapseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_right);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.restore_fragment, container, false);

        // Mirrors onSaveInstanceState: a stored size of 2 reads "cloudDeviceListItem0" and
        // "cloudDeviceListItem1"; with no size key cloudDevices stays null and the list is loaded
        // below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cloudDeviceListSize")) {
                final int listSize = savedInstanceState.getInt("cloudDeviceListSize");
                cloudDevices = new ArrayList();
                for (int i = 0 ; i < listSize ; i++) {
                    cloudDevices.add(new CloudDevice(
                            savedInstanceState.getBundle("cloudDeviceListItem" + i)));
                }
            }
            if (savedInstanceState.containsKey("ReconstructMode")) {
                reconstructState = new ReconstructState(
                        savedInstanceState.getBundle("ReconstructMode")
                );
            }
        }

        // Hook up title bars
        View viewGroup = v.findViewById(R.id.restore_automatic_element_grp);
        TitleBarHelper.setTitle(viewGroup, R.string.google_cloud);
        viewGroup.setOnClickListener(new AutomaticHeaderClickListener(this));
        viewGroup = v.findViewById(R.id.restore_manually_element_grp);
        TitleBarHelper.setTitle(viewGroup, R.string.previous_app_id);
        viewGroup.setOnClickListener(new ManualHeaderClickListener(this));

        // Set initial state of the manual button
        updateManualButton(v);

        v.findViewById(R.id.manually_btn).setOnClickListener(new ManualButtonClickListener(this));

        appIdInput = v.findViewById(R.id.app_id_input);
        appIdInput.setTextChangedListener(new AppIdTextChangedListener(this));


        // Loading spinner
        ((ViewGroup) v.findViewById(R.id.automatic_root_grp)).addView(spinnerHelper.view);
        ((ViewGroup) v.findViewById(R.id.automatic_root_grp)).addView(serviceHelper.view);
        // Separator
        ((ViewGroup) v.findViewById(R.id.automatic_root_grp))
                .addView(inflater.inflate(R.layout.listview_separator, v, false));

        // A restored list is drawn directly, which avoids a second load after a rotation.
        if (cloudDevices != null) {
            updateCloudDeviceList(v);
        } else {
            loadCloudDevices(v);
        }

        return v;
    }

    /**
     * The expand icon is looked up from the root view, so any view inside the layout works as the
     * argument.
     */
    private void setAutomaticExpanded(View v, boolean expanded) {
        v.setVisibility(expanded ? View.VISIBLE : View.GONE);
        v.getRootView().findViewById(R.id.reconstruct_automatic_expand_img)
                .startAnimation(expanded ? expandAnimation : collapseAnimation);
    }

    final void setManualExpanded(View v, boolean expanded) {
        v.setVisibility(expanded ? View.VISIBLE : View.GONE);
        v.getRootView().findViewById(R.id.restore_manually_expand_img)
                .startAnimation(expanded ? expandAnimation : collapseAnimation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If service is running here, pick it up.
        if (TicketService.isServiceRunning(getActivity())) {
            // No reconstruct intent is built here; null is passed on to startRestoreService, which
            // binds when no binding exists yet.
            startRestoreService(null);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hook up CS link handler
        TextView txtView = this.getView().findViewById(R.id.call_cs_txt);
        // The current text is linkified on every onStart, with taps handled by
        // CustomerServiceLinkListener.
        String content = txtView.getText().toString();
        txtView.setText(TextLinks.linkify(content, new CustomerServiceLinkListener(this)));
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        final View v = this.getView();

        // The list is reloaded on resume only when the loader manager already holds a loader with
        // id 16; otherwise nothing is reloaded here.
        Loader l = getLoaderManager().getLoader(16);
        if (l != null) {
            loadCloudDevices(v);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the service binding before the fragment goes away, so the service is not left
        // bound to a dead fragment.
        stopDbUpgradeService();
        super.onDestroy();
    }

    /**
     * With no stored devices the empty list is shown at once, which collapses the cloud section
     * and expands the manual one; otherwise the stored devices go to the loader and arrive in
     * CloudDevicesLoadedCallback.
     */
    private void loadCloudDevices(View v) {
        ArrayList<CloudDevice> data = new ArrayList<CloudDevice>(
                CloudDeviceStore.getDevices(getActivity())
                        .values()
        );
        if (data.isEmpty()) {
            showCloudDevices(v, new ArrayList());
        } else {
            cloudDeviceLoader.load(new CloudDevicesLoadedCallback(this, data));
        }
    }

    /**
     * Non-empty input is indexed by id, a later device with a duplicate id replacing an earlier
     * one, and passed with the original list to a DeviceInfoLoader under id 58; initLoader reuses
     * an existing loader with that id rather than starting a new one.
     */
    private void showCloudDevices(View v, List cloudDevices) {
        if (cloudDevices.isEmpty()) {
            // The field is replaced, not the parameter, because updateCloudDeviceList reads the
            // field.
            this.cloudDevices = new ArrayList();
            this.updateCloudDeviceList(v);
        } else {
            Map devicesById = new HashMap();
            Iterator itr = cloudDevices.iterator();
            while (itr.hasNext()) {
                CloudDevice dev = (CloudDevice) itr.next();
                devicesById.put(dev.id, dev);
            }

            DeviceInfoLoader deviceInfoLoader = new DeviceInfoLoader(getLoaderManager(), getActivity());
            DeviceInfoLoadedCallback callback = new DeviceInfoLoadedCallback(this, cloudDevices);
            deviceInfoLoader.loaderManager.initLoader(58, null, new DeviceInfoLoaderCallbacks(deviceInfoLoader,
                    deviceInfoLoader.context, deviceInfoLoader.loaderManager, callback, devicesById));
        }
    }

    /**
     * Needs cloudDevices to be non-null. Rows are rebuilt from scratch, so repeated calls never
     * duplicate them; each row is tagged with its device id for deviceClickListener, and
     * separators go only between rows, so three devices give three rows and two separators.
     */
    final void updateCloudDeviceList(View v) {
        v.findViewById(R.id.restore_automatic_grp).setVisibility(cloudDevices.isEmpty() ? View.GONE : View.VISIBLE);

        Iterator<CloudDevice> itr;
        ViewGroup deviceList = v.findViewById(R.id.restore_auto_device_list_grp);
        deviceList.removeAllViews();
        if (!cloudDevices.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            itr = cloudDevices.iterator();
            while (itr.hasNext()) {
                final CloudDevice cloudDevice = itr.next();
                View row = inflater
                        .inflate(R.layout.restore_device_item, deviceList, false);
                ((TextView) row.findViewById(R.id.device_name_txt)).setText(cloudDevice.name);

                row.setTag(cloudDevice.id);
                row.setOnClickListener(deviceClickListener);

                deviceList.addView(row);

                if (itr.hasNext()) {
                    deviceList.addView(inflater.inflate(R.layout.listview_separator, deviceList, false));
                }
            }
        }

        // Exactly one section is opened: the cloud list when devices exist, the manual entry
        // otherwise.
        if (!cloudDevices.isEmpty()) {
            setAutomaticExpanded(v.findViewById(R.id.automatic_root_grp), true);
        } else {
            setManualExpanded(v.findViewById(R.id.manual_root_grp), true);
        }
    }

    /**
     * Static and driven only by the given view, so it can be called before the fragment keeps any
     * reference to the input.
     */
    public static void updateManualButton(View view) {
        view.findViewById(R.id.manually_btn).setEnabled(
                ((FormattedTextInput) view.findViewById(R.id.app_id_input)).isInputValid()
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written while the list is null, so a recreated fragment loads it again
        // instead of showing an empty list.
        if (cloudDevices != null) {
            final int listSize = cloudDevices.size();
            outState.putInt("cloudDeviceListSize", listSize);

            for (int i = 0 ; i < listSize ; i++) {
                outState.putBundle("cloudDeviceListItem" + i,
                        ((CloudDevice) cloudDevices.get(i)).toBundle());
            }
        }

        if (reconstructState != null) {
            outState.putBundle("ReconstructMode", reconstructState.toBundle());
        }
    }

    @Override
    protected final FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    @Override
    protected final void restoreState(LinkedHashMap messageBuffer) {
        Iterator<Integer> itr = messageBuffer.keySet().iterator();
        while (itr.hasNext()) {
            final int key = itr.next();
            switch (key) {
            default:
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        // Kill progress spinner, except when awaiting user response (error message).
        if (message.what != 75) {
            ProgressDialog dialog = ProgressDialog.find(getFragmentManager());
            if (dialog != null) {
                dialog.cancelRequest();
                dialog.dismissAllowingStateLoss();
            }
        }
        switch (message.what) {
        // Code 36 closes both progress dialogs, then continues into default so the base class
        // still handles it.
        case 36:
            dismissProgress();
            // falls through
        default:
            super.handleMessage(message);
            break;
        case 48:
            // Relies on reconstructState already being set, since startReconstruct reads its mode.
            startReconstruct();
            break;
        case 97:
            // Success: the binding is released and dialogs closed before the summary bundle is
            // copied into the intent for RestoreSummaryActivity.
            stopDbUpgradeService();

            dismissProgress();

            final FragmentActivity a = getActivity();

            ReconstructSummary summary = new ReconstructSummary(
                    message.getData().getBundle("ReconstructSummary")
            );

            Intent intent = new Intent(a, RestoreSummaryActivity.class);
            intent.putExtra("ReconstructSummary", summary.toBundle());
            startActivity(intent);
            break;
        case 75:
            stopDbUpgradeService();

            // The error path also releases the binding first, so the next restore binds again.
            ServiceResponse response = new ServiceResponse(message.getData());

            dismissProgress();

            final Exception ex = response.exception;
            if (ex instanceof ServerException) {
                final ServerException se = (ServerException) ex;
                final int responseCode = se.code;

                ProgressDialog dialog = ProgressDialog.find(getFragmentManager());
                // For 963 the dialog found above is passed to the callback still open, and this
                // break leaves the outer switch straight away; all other server codes close the
                // dialog before routing.
                if (responseCode == 963) {
                    errorHandler.handle(se, true, new ErrorCode963Callback(this, dialog));
                    break;
                }
                if (dialog != null) {
                    dialog.cancelRequest();
                    dialog.dismissAllowingStateLoss();
                }
                // Routing: 50 and 904 go to the controller, 911 and 964 to errorHandler with their
                // callbacks, 200 depends on the request path, the listed 4xx and 85x codes show
                // the error without details, and any other code shows it with the response
                // details.
                switch (responseCode) {
                case 50:
                    controller.handleServerError(se, false);
                    break;
                case 200:
                    // A 200 from a request whose path contains "Order/ReconstructApp" counts as a
                    // recoverable reconstruct error; the same code from any other request is shown
                    // as a plain server error.
                    if (se.requestPath.contains("Order/ReconstructApp")) {
                        this.handleReconstructError(true, response);
                    } else {
                        this.showServerError(se, null, null);
                    }
                    break;
                case 400:
                case 401:
                case 402:
                case 403:
                case 404:
                case 405:
                case 406:
                case 407:
                case 408:
                case 409:
                case 410:
                    this.showServerError(se, null, null);
                    break;
                case 852:
                    this.showServerError(se, null, null);
                    break;
                case 854:
                    this.showServerError(se, null, null);
                    break;
                case 855:
                    this.showServerError(se, null, null);
                    break;
                case 904:
                    controller.handleLocalError(false);
                    break;
                case 911:
                    errorHandler.handle(se, true, new ErrorCode911Callback(this));
                    break;
                case 964:
                    errorHandler.handle(se, true, new ErrorCode964Callback(this));
                    break;
                default:
                    this.showServerError(se, null, response.getDetails());
                }
                break;
            }
            // Reached only for non-server exceptions; a null exception fails both instanceof
            // checks and ends in the toast when an activity is attached, and when none is attached
            // nothing is shown.
            if (ex instanceof RequestException) {
                this.showServerError((RequestException) ex, null, null);
            } else if (getActivity() != null) {
                if (ex instanceof ErrorException) {
                    this.showErrorException((ErrorException) ex);
                } else {
                    Toast.makeText(getActivity(), R.string.exception_server_error, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case 84:
            // arg1 is the finished step and arg2 the total. For example, 2 and 5 give "2 of 5".
            // The title names the source from reconstructState; a screen reopened without saved
            // state while a transfer runs has none, and shows the progress without a title.
            final int stepNr = message.arg1;
            final int totalSteps = message.arg2;
            // The spinner is closed because the progress dialog takes its place.
            this.dismissSpinner();

            DialogBuilder dlg = new DialogBuilder();
            dlg.setMessage(getString(R.string.dialog_transferred_pos_out_of_progress, stepNr, totalSteps));

            if (reconstructState != null) {
                switch (reconstructState.mode) {
                case AUTOMATIC:
                    dlg.setTitle(getString(R.string.dialog_transferring_from_progress,
                            reconstructState.automaticSource.name));
                    break;
                case MANUALLY:
                    dlg.setTitle(getString(R.string.dialog_transferring_from_progress,
                            reconstructState.manualSource.appId));
                    break;
                }
            }

            // An open dialog is updated in place so dialogs do not stack; its title is set only
            // when it is first created, with totalSteps as its maximum and reported under 3601.
            TransferProgressDialog progress = TransferProgressDialog.find(getFragmentManager());
            if (progress != null) {
                progress.setProgress(stepNr, totalSteps);
                progress.setMessage(dlg.message);
            } else {
                TransferProgressDialog.newInstance(dlg, totalSteps).showForResult(this, 3601);
            }

            break;
        case 85:
            // Code 85 shows the transfer spinner again, closing any progress dialog first.
            this.showTransferSpinner();
            break;
        }
    }

    @Override
    public final int getFragmentId() {
        return R.id.restoreFragment;
    }

    private void startReconstruct() {
        // The spinner appears before the service is asked, so the user sees feedback while the
        // binding is set up.
        this.showTransferSpinner();

        Intent intent = TicketService.createReconstructIntent(getActivity(),
                        reconstructState,
                        this.getClass().getName()
                );
        startRestoreService(intent);
    }

    /**
     * Any open dialog is closed first, so at most one transfer indicator shows; a mode other than
     * the two handled leaves no spinner at all.
     */
    private void showTransferSpinner() {
        this.dismissProgress();

        switch (reconstructState.mode) {
        case AUTOMATIC:
            SpinnerDialog.newInstance(
                    getString(R.string.dialog_transferring_from_spinner, reconstructState.automaticSource.name),
                    false
            ).showForResult(this, 3407);
            break;
        case MANUALLY:
            SpinnerDialog.newInstance(
                        getString(R.string.dialog_transferring_from_spinner, reconstructState.manualSource.appId),
                        false
            ).showForResult(this, 3407);
            break;
        }
    }

    private void handleReconstructError(boolean recoverable, ServiceResponse response) {
        // The condition comes down to recoverable or an active input. Non-recoverable errors mark
        // the app ID field invalid; recoverable ones go to errorHandler only when the exception is
        // an ErrorException, and are otherwise dropped. Within this class the only call passes
        // true.
        if (recoverable || (!recoverable && appIdInput.isActive())) {
            if (!recoverable) {
                appIdInput.showInvalid();
            } else if (response != null && response.exception instanceof ErrorException) {
                ErrorException ex = (ErrorException) response.exception;

                errorHandler.handle(ex, true, new ReconstructErrorCallback(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 3004:
            switch (resultCode) {
            case PasswordDialog.RESULT_MISSING_PASSWORD:
                // The analytics event is recorded before the device list is loaded again for
                // MissingPasswordCallback.
                Analytics.trackEvent(getActivity(),
                        "missingPassword_TransferTicketsManually",
                        0);
                cloudDeviceLoader.load(new MissingPasswordCallback(this));
                return;
            case Activity.RESULT_OK:
                // The password comes from the "p" bundle and the app ID from the input field; the
                // automatic source is left null, which only manual mode allows.
                PasswordResult creds = new PasswordResult(data.getBundleExtra("p"));

                ManualSource source = new ManualSource(appIdInput.getInputText(), creds.password);
                reconstructState = new ReconstructState(ReconstructMode.MANUALLY, null, source);

                startReconstruct();
                return;
            }
            // Any other result, such as cancel, is consumed here and not passed to the superclass.
            return;
        case 3013:
            if (resultCode == Activity.RESULT_OK) {
                startReconstruct();
            }
            return;
        }
        // Request codes not handled here fall through to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each dialog is closed only when present; dismissAllowingStateLoss lets this run after
     * instance state has been saved, as happens when a service message arrives in the background.
     */
    final void dismissProgress() {
        TransferProgressDialog progress = TransferProgressDialog.find(getFragmentManager());

        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }

        this.dismissSpinner();
    }

    private void dismissSpinner() {
        SpinnerDialog spinner = SpinnerDialog.find(getFragmentManager());
        if (spinner != null) {
            spinner.dismissAllowingStateLoss();
        }
    }

    private void startRestoreService(Intent intent) {
        // The first call binds and hands the intent to the bind; while bound, further intents
        // reach the service through startService.
        if (dbUpgradeService == null) {
            dbUpgradeService = DbUpgradeService.bind(serviceHandler,
                    getActivity().getApplicationContext(),
                    getClass().getName(),
                    TicketService.class, intent);
        } else {
            getActivity().startService(intent);
        }
    }

    private void stopDbUpgradeService() {
        if (dbUpgradeService != null) {
            dbUpgradeService.unbind(getActivity().getApplicationContext());
            // The field is cleared so the next startRestoreService binds again instead of calling
            // startService.
            dbUpgradeService = null;
        }
    }

    /**
     * Has an empty body, so messages delivered through this callback are ignored.
     */
    @Override
    public final void onServiceMessage(int what, Message message) {}
}

/*
 * Builds the restore screen, which offers three routes: restore by instance name, restore by
 * phone, and restore from a cloud backup. The cloud route reads the stored device list and checks
 * that it is valid. It then drops devices that carry this install's instance name, sorts the rest
 * newest first and keeps one device per name. That set goes to a DeviceListRequest, and whatever
 * list comes back is drawn as clickable rows. Tapping a row opens a confirm dialog carrying a
 * restore ticket, and an OK result starts the restore. The field cloudDeviceList is shared by
 * drawing, state saving and onResume, and onActivityResult routes each result by its request code.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ListRestoreActivity;
import no.calvadex.mobile.activity.RegistrationEnterPhoneNumberActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.controller.fragment.PhoneController;
import no.calvadex.mobile.controller.fragment.RestoreController;
import no.calvadex.mobile.dialog.alert.AlertDialogBuilder;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.dialog.alert.SettingsDialog;
import no.calvadex.mobile.error.ErrorInfo;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.error.reader.ErrorMessageReader;
import no.calvadex.mobile.loader.DeviceListRequest;
import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.model.CloudDeviceList;
import no.calvadex.mobile.model.DeviceStore;
import no.calvadex.mobile.model.phone.SimCountry;
import no.calvadex.mobile.server.request.callback.ServerRequest;
import no.calvadex.mobile.service.ticket.restore.RestoreTicketFactory;
import no.calvadex.mobile.storage.cloud.CloudDeviceStoreHolder;
import no.calvadex.mobile.storage.preferences.PreferencesHolder;
import no.calvadex.mobile.storage.local.PurchaseStateStore;
import no.calvadex.mobile.util.CustomerServiceUri;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.view.LinkTextFactory;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * @see no.calvadex.mobile.activity.ListRestoreActivity
 */
public class ListRestoreFragment extends FragmentControllerBase {
    /**
     * Log tag used when onActivityResult reports each result.
     */
    public static final String TAG = "RestoreFragment";
    private static final String CLOUD_DEVICE_LIST_SIZE = "cdls";
    /**
     * Each device is saved under this prefix plus its index, so a two-device list uses "cdli0" and
     * "cdli1" next to the size key.
     */
    private static final String CLOUD_DEVICE_LIST_ITEM = "cdli";
    private PhoneController phoneController;
    private RestoreController mRestoreController;
    /**
     * Null means no list has been loaded or restored yet, and onResume then reads and requests a
     * fresh one; an empty list means there is nothing to show.
     */
    private List<CloudDevice> cloudDeviceList;
    private DialogController mDialogController;
    private OfflineSnackbarController mOfflineSnackbarController;
    /**
     * The expand arrow turns with rotateLeft when the cloud group opens and with rotateRight when
     * it closes.
     */
    private Animation rotateLeft;
    private Animation rotateRight;

    public static Intent createActivityIntent(Context context) {
        return new Intent(context, ListRestoreActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Three controllers are passed to addController, and RestoreController is only
        // constructed; phone and restore controllers share the single DeviceStore created below.
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        DeviceStore nonWritableDeviceStore = new DeviceStore();
        mOfflineSnackbarController = addController(new OfflineSnackbarController(this));
        phoneController = addController(new PhoneController(this,
                mDialogController, mOfflineSnackbarController, nonWritableDeviceStore));
        mRestoreController = new RestoreController(this, mDialogController, mOfflineSnackbarController, nonWritableDeviceStore);
        super.onCreate(savedInstanceState);
        // Both animations are loaded once here and reused on every toggle.
        rotateLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_left);
        rotateRight = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup returnView = (ViewGroup) inflater.inflate(R.layout.list_restore_fragment, container, false);

        TextView txtInfo = returnView.findViewById(R.id.info_txt);
        txtInfo.setText(getString(R.string.reconstruct_info, getString(R.string.app_name)));
        // Restoring the list here, before onResume, lets a recreated fragment redraw the saved
        // devices without a new request.
        onRestoreInstanceState(savedInstanceState);
        
        returnView.findViewById(R.id.restore_from_instance_name_row).setOnClickListener(v -> 
                startActivity(RestoreFromInstanceNameFragment.createActivityIntent(getContext())));
        returnView.findViewById(R.id.restore_from_tel_row).setOnClickListener(v -> restoreFromTel());
        setupCloudItems(returnView);
                
        return returnView;
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        // Without a view there is nowhere to draw, so loading is skipped.
        if (rootView == null) {
            return;
        }
        // A list that is already held (restored or fetched) is only redrawn, which avoids
        // repeating the server request.
        if (cloudDeviceList != null) {
            drawCloudDevices(rootView);
        } else {
            readValidateDrawCloudDeviceList(rootView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A separator row is appended to the cloud group each time the view is created.
        LayoutInflater layoutInflaterWithTheme = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((ViewGroup) view.findViewById(R.id.cloud_root_grp)).addView(layoutInflaterWithTheme.inflate(R.layout.listview_separator, (ViewGroup)view, false));
    }

    /**
     * Makes the cloud header a toggle and gives it an accessibility description joined from two
     * strings.
     */
    private void setupCloudItems(ViewGroup container) {
        View googleCloudContainer = container.findViewById(R.id.restore_cloud_element_grp);
        Context context = googleCloudContainer.getContext();
        googleCloudContainer.setContentDescription(context.getString(R.string.google_cloud) + " " + context.getString(R.string.contentDescription_button));
        googleCloudContainer.setOnClickListener((v) -> {
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            View subconteiner = rootView.findViewById(R.id.cloud_root_grp);
            // Only a GONE group expands; a VISIBLE or INVISIBLE group collapses.
            setCloudGroupExpanded(subconteiner, subconteiner.getVisibility() == View.GONE);
        });
    }

    private void setCloudGroupExpanded(View container, boolean isExpand) {
        container.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        // The arrow is found from the root view because it need not be inside the toggled group.
        ImageView cloudExpandImg = container.getRootView().findViewById(R.id.reconstruct_cloud_expand_img);
        cloudExpandImg.startAnimation(isExpand ? rotateLeft : rotateRight);
    }

    private void restoreFromTel() {
        // A stored time of zero first opens the new-password screen under code 2008; an OK result
        // there calls this method again, which opens the password screen once more if the time is
        // still zero.
        long timeForNextEvent = PurchaseStateStore.getTimeForNextEvent(getActivity());
        if (timeForNextEvent == 0) {
            startActivityForResult(NewPasswordFragment.createActivityIntent(getActivity(),
                    NewPasswordFragment.PasswordMode.NEW_PASSWORD_SECONDARY), 2008);
            return;
        }
        // The 4061 branch of onActivityResult hides this spinner again.
        mOfflineSnackbarController.showSpinner(R.string.dialog_loading_spinner, null);
        phoneController.start();
    }

    /**
     * Mirrors onSaveInstanceState: a size of 2 rebuilds devices from "cdli0" and "cdli1". Without
     * the size key the list stays null and onResume reloads it.
     */
    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(CLOUD_DEVICE_LIST_SIZE)) {
            int cloudDeviceStringListSize = savedInstanceState.getInt(CLOUD_DEVICE_LIST_SIZE);
            cloudDeviceList = new ArrayList<>();
            for (int i = 0; i < cloudDeviceStringListSize; i++) {
                cloudDeviceList.add(new CloudDevice(savedInstanceState.getBundle(CLOUD_DEVICE_LIST_ITEM.concat(String.valueOf(i)))));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            // The customer-service link is rebuilt on every start while a view exists.
            setupCallCsLink(getView());
        }
    }

    private void readValidateDrawCloudDeviceList(View rootView) {
        CloudDeviceList cloudDeviceList = CloudDeviceStoreHolder.Companion.readDeviceList(getActivity());

        // An invalid stored list is handled as an empty one, which clears the screen without any
        // server request.
        if (!cloudDeviceList.isValid(rootView.getContext())) {
            validateDeviceList(rootView, new ArrayList<>());
            return;
        }

        ArrayList<CloudDevice> backupList = new ArrayList<>(cloudDeviceList.devices.values());
        // Without a context the name is "", so only devices with an empty instance name are
        // removed.
        String instanceName = getContext() == null ? "" : PreferencesHolder.Companion.getInstanceName(getContext());
        // The iterator's own remove is used so entries can be dropped while walking the list.
        Iterator<CloudDevice> it = backupList.iterator();
        while (it.hasNext()) {
            CloudDevice device = it.next();
            if (device.instanceName.equals(instanceName)) {
                it.remove();
            }
        }
        // Newest backup first
        Collections.sort(backupList, (o1, o2) -> {
            // Returning 1 when o1 is older puts later times first: times 100 and 200 sort as 200,
            // 100.
            if (o1.backupTime < o2.backupTime) return 1;
            if (o1.backupTime == o2.backupTime) return 0;
            return -1;
        });

        validateDeviceList(rootView, backupList);
    }

    /**
     * An empty list is stored and drawn at once, which hides the cloud group. Otherwise devices
     * are reduced to one per instance name and sent to the server.
     */
    private void validateDeviceList(View rootView, List<CloudDevice> backupList) {
        if (backupList.isEmpty()) {
            cloudDeviceList = new ArrayList<>();
            drawCloudDevices(rootView);
            return;
        }

        // Keeps one device per instance name. For a repeated name, the earlier (newer) list entry
        // is kept, and the map keeps the list's newest-first order.
        Map backupListNoDuplicate = new LinkedHashMap();
        Iterator validateBackupListIt = backupList.iterator();
        while (validateBackupListIt.hasNext()) {
            CloudDevice cloudDevice = (CloudDevice) validateBackupListIt.next();
            if (!backupListNoDuplicate.containsKey(cloudDevice.instanceName)) {
                backupListNoDuplicate.put(cloudDevice.instanceName, cloudDevice);
            }
        }

        // The code 4030 given here is also handled in onActivityResult, where the stored list is
        // read and validated again.
        ServerRequest deviceListCallback = new ServerRequest(mOfflineSnackbarController, mDialogController,
                getFragmentSnackbar(), R.string.dialog_loading_spinner, 4030, null) {

            @Override
            public final <T> void onSuccess(T callbackData) {
                // The callback data is cast to a device list, replaces the field and is drawn at
                // once.
                ListRestoreFragment.this.cloudDeviceList = (List<CloudDevice>) callbackData;
                ListRestoreFragment.this.drawCloudDevices(ListRestoreFragment.this.getView());
            }

            @Override
            public final void onError(ServiceError error) {
                // Errors that arrive after the fragment is detached are dropped.
                if (!ListRestoreFragment.this.isAdded()) {
                    return;
                }
                ErrorMessageReader errorMessageReader = ListRestoreFragment.this.getErrorMessageReader();
                // Error code 911 gets a settings dialog as its follow-up when a reader is present;
                // every other error takes the default handling.
                if (errorMessageReader != null && error instanceof ErrorInfo && ((ErrorInfo) error).code == 911) {
                    errorMessageReader.showError(error, true, (AlertDialogInfo errorInfo) -> showSettingsDialog(errorInfo));
                    return;
                }
                super.onError(error);
            }

            private void showSettingsDialog(AlertDialogInfo errorInfo) {
                // When a settings dialog is already shown, no second one is opened.
                if (SettingsDialog.findShown(ListRestoreFragment.this.getParentFragmentManager()) != null) {
                    return;
                }
                errorInfo.positiveButton = ListRestoreFragment.this.getString(R.string.view_settings);
                errorInfo.negativeButton = ListRestoreFragment.this.getString(R.string.close);
                SettingsDialog.create(errorInfo)
                        .show(ListRestoreFragment.this, 3011);
            }
        };
        deviceListCallback.suppressedErrors.put(1009, false);

        // The deduplicated map goes to the request, not the sorted list; 27 is the id passed to
        // the manager.
        getManager().execute(27, null, new DeviceListRequest(this, deviceListCallback, backupListNoDuplicate));
    }

    private void drawCloudDevices(View rootView) {
        // The whole cloud section is hidden when there are no devices.
        rootView.findViewById(R.id.restore_cloud_grp).setVisibility(cloudDeviceList.isEmpty() ? View.GONE : View.VISIBLE);

        ViewGroup deviceListView = rootView.findViewById(R.id.restore_cloud_device_list_grp);
        // Old rows are cleared first so repeated draws do not pile up duplicates.
        deviceListView.removeAllViews();
        if (cloudDeviceList.isEmpty()) {
            return;
        }

        // One listener serves all rows: the clicked row's bundle is turned back into the
        // CloudDevice it came from.
        final View.OnClickListener rowClicked = view -> {
            confirmAutomaticRestoreDialog(new CloudDevice(ClickableRow.from(view).getBundle()));
        };

        int rowIndex = 0;
        for (CloudDevice cloudDevice : cloudDeviceList) {
            ClickableRow row = new ClickableRow(getContext());
            row.setTitle(cloudDevice.name);
            row.setBundle(cloudDevice.toBundle());
            row.setOnClickListener(rowClicked);
            deviceListView.addView(row);
            // Only rows after the first get a top divider, and none gets a bottom divider, so one
            // line separates each pair.
            row.setTopDividerVisible(rowIndex != 0);
            row.setBottomDividerVisible(false);
            rowIndex++;
        }
        // A non-empty list always leaves the group expanded.
        setCloudGroupExpanded(rootView.findViewById(R.id.cloud_root_grp), true);
    }

    /**
     * Turns the annotated part of the contact text into a link; tapping it opens the dialer with
     * the customer-service number filled in, without placing the call.
     */
    private void setupCallCsLink(View rootView) {
        TextView txtViewCallLink = rootView.findViewById(R.id.call_cs_txt);
        txtViewCallLink.setMovementMethod(LinkMovementMethod.getInstance());
        txtViewCallLink.setText(LinkTextFactory.create(
                getString(R.string.problems_contact_customer_service,
                        getString(R.string.app_cs_owner_possessive),
                        getString(R.string.owner_phone_number_pretty_format)),
                strAnnotation -> {
                    Intent callCsIntent = new Intent(Intent.ACTION_DIAL);
                    callCsIntent.setData(CustomerServiceUri.create(getContext()));
                    getActivity().startActivity(callCsIntent);
                }));
    }

    /**
     * The restore ticket rides along as the dialog's return package and comes back under
     * "returnPackage" in the 3013 result.
     */
    private void confirmAutomaticRestoreDialog(CloudDevice device) {
        AlertDialogInfo ackDialog = new AlertDialogInfo()
                .setTitle(getString(R.string.dialog_confirm_restore_title))
                .setMessage(getString(R.string.dialog_confirm_restore_text, device.name));
        ackDialog.positiveButton = getString(R.string.dialog_confirm_restore_posBtn);
        ackDialog.negativeButton = getString(R.string.cancel);
        AlertDialogBuilder.create(ackDialog)
                .setReturnPackage(RestoreTicketFactory.fromCloudDevice(device).toBundle())
                .show(ListRestoreFragment.this, 3013);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cloudDeviceList != null) {
            // The size is written together with one bundle per device so onRestoreInstanceState
            // can rebuild the list in the same order.
            final int DEVICE_LIST_SIZE = cloudDeviceList.size();
            outState.putInt(CLOUD_DEVICE_LIST_SIZE, DEVICE_LIST_SIZE);
            for (int i = 0; i < DEVICE_LIST_SIZE; i++) {
                outState.putBundle(CLOUD_DEVICE_LIST_ITEM.concat(String.valueOf(i)), cloudDeviceList.get(i).toBundle());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Got activityResult requestCode "
                + requestCode + "/ resultCode: " + resultCode);
        switch (requestCode) {
            case 2008: {
                if (resultCode == Activity.RESULT_OK) {
                    restoreFromTel();
                }
                break;
            }
            // On a non-OK result from the settings dialog the host activity is finished.
            case 3011: {
                if (resultCode == Activity.RESULT_OK) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Activity act = getActivity();
                    if (act != null) {
                        act.finish();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 3013: {
                if (resultCode == Activity.RESULT_OK) {
                    // On OK the ticket bundle attached by confirmAutomaticRestoreDialog is rebuilt
                    // and handed to the restore controller.
                    Bundle restoreData = data.getBundleExtra("returnPackage");
                    mRestoreController.restore(RestoreTicketFactory.fromBundle(restoreData));
                }
                break;
            }
            // Any result code under 4030 rereads and redraws the cloud list while a view exists.
            case 4030: {
                if (getView() != null) {
                    readValidateDrawCloudDeviceList(getView());
                }
                break;
            }
            case 4061: {
                // The spinner from restoreFromTel is hidden for every result; only OK moves on to
                // phone-number registration.
                mOfflineSnackbarController.hideSpinner();
                if (resultCode == Activity.RESULT_OK) {
                    SimCountry pcc = new SimCountry(data.getBundleExtra("PCC"));
                    Context context = getContext();
                    Intent registrationIntent = new Intent(context, RegistrationEnterPhoneNumberActivity.class);
                    registrationIntent.putExtra("PCC", pcc.toBundle());
                    // The chosen country and the RESTORE_TYPE marker are both forwarded so the
                    // registration screen runs in restore mode.
                    registrationIntent.putExtra(RegistrationEnterPhoneNumberFragment.RegistrationExtras.getExtraKey(),
                            RegistrationEnterPhoneNumberFragment.RegistrationExtras.RESTORE_TYPE.name());
                    startActivityForResult(registrationIntent, 0);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

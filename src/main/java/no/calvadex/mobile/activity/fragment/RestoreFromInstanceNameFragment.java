/*
 * Restores from another app instance: the user types that instance's app id, then enters a
 * password. Each edit clears the field error and rechecks the restore button. Pressing the button,
 * or finishing input while it is valid, compares the typed id with the stored app id. A match
 * shows an inline error; otherwise a password dialog opens with request code 3004. That dialog's
 * result either passes the id and password to RestoreController or opens an info dialog with
 * customer service details. Result code 4059 brings a server exception that is shown as an error
 * on the id field.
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
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.RestoreFromInstanceNameActivity;
import no.calvadex.mobile.storage.preferences.PreferencesHolder;
import no.calvadex.mobile.dialog.PasswordDialog;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.ui.dialog.AlertDialogs;
import no.calvadex.mobile.ui.dialog.MissingPasswordDialogs;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.controller.fragment.RestoreController;
import no.calvadex.mobile.exception.ServerResponseException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.util.CustomerServiceUri;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.model.Authentication;
import no.calvadex.mobile.model.DeviceStore;
import no.calvadex.mobile.model.restore.RestoreCredentials;
import no.calvadex.mobile.service.ticket.restore.RestoreTicketFactory;
import no.calvadex.mobile.view.LinkTextFactory;
import no.calvadex.mobile.view.module.FormattedTextInput;

public class RestoreFromInstanceNameFragment extends FragmentControllerBase {
    public static final String TAG = RestoreFromInstanceNameFragment.class.getName();

    private FormattedTextInput appIdInputFields;
    private RestoreController mRestoreController;
    private DialogController mDialogController;

    public static Intent createActivityIntent(Context context){
        return new Intent(context, RestoreFromInstanceNameActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstantState){
        // The dialog controller is added before the others because RestoreController receives it.
        // The snackbar controller and a new DeviceStore go only to RestoreController, and all of
        // them are added before super.onCreate.
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));
        OfflineSnackbarController snackbarController = addController(new OfflineSnackbarController(this));
        DeviceStore deviceStore = new DeviceStore();
        mRestoreController = addController(new RestoreController(this, mDialogController, snackbarController, deviceStore));
        super.onCreate(savedInstantState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState){
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.restore_from_instance_name_fragment, container, false);

        TextView instructionTxt = layout.findViewById(R.id.info_txt);
        instructionTxt.setText(getString(R.string.reconstruct_instance_name_info, getString(R.string.app_owner_possessive)));
        setupManuallyItem(layout);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The link is built in onStart, so it is set again each time the fragment starts. It is
        // skipped while there is no view.
        final View view = getView();
        if (view != null)
            setupCallCsLink(view);
    }

    private void setupManuallyItem(ViewGroup parent) {
        appIdInputFields = parent.findViewById(R.id.app_id_input);
        appIdInputFields.setTextChangedListener(new FormattedTextInput.TextChangedListener() {
            @Override
            public void onTextChanged() {
                // Any edit removes the current error first, so the button then depends only on
                // whether the input is valid.
                if (getView() != null) {
                    removeErrorText();
                    updateBtn(getView());
                }
            }

            @Override
            public void onDone() {
                // Finishing input proceeds only when the input is valid. Unlike the button, this
                // path does not check for an existing error.
                if (appIdInputFields.isValid()) {
                    verifyAndContinue();
                }
            }
        });

        // Sets the initial button state before any text has changed.
        updateBtn(parent);

        View restoreBtn = parent.findViewById(R.id.restore_btn);
        restoreBtn.setOnClickListener((view) -> verifyAndContinue());
    }

    private void setupCallCsLink(View view) {
        final TextView csLinkText = view.findViewById(R.id.call_cs_txt);
        csLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        final String formatted = getString(R.string.problems_contact_customer_service,
                getString(R.string.app_cs_owner_possessive),
                getString(R.string.owner_phone_number_pretty_format));
        csLinkText.setText(LinkTextFactory.create(formatted, (v) -> {
            // ACTION_DIAL opens the dialer with the customer service number filled in; it does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(CustomerServiceUri.getDialUri(getContext()));
            //noinspection ConstantConditions
            getActivity().startActivity(intent);
        }));
    }

    /**
     * Returns quietly when the fragment is detached. The comparison is an exact string match:
     * typed text equal to the stored id gives the inline error, and any other text opens the
     * password dialog.
     */
    private void verifyAndContinue(){
        final Context context = getContext();
        if(context == null) {
            return;
        }
        String reinstalledAppId = appIdInputFields.getInputText();
        final String existingAppId = PreferencesHolder.Companion.getAppId(context);
        if (reinstalledAppId.equals(existingAppId)) {
            displaySameAppIdError(context);
        } else {
            displayAuthenticationDialog();
        }
    }

    private void displayAuthenticationDialog() {
        if (getView() == null)
            return;

        // Moves focus to the root layout and away from the input before the dialog appears.
        View focusLayout = getView().findViewById(R.id.focusable_layout_root);
        focusLayout.requestFocus();

        final AlertDialogInfo dialogInfo = new AlertDialogInfo();
        dialogInfo.positiveButton = getString(R.string.ok);
        dialogInfo.negativeButton = getString(R.string.cancel);
        final AlertDialogInfo messageInfo = dialogInfo
                .setTitle(getString(R.string.dialog_enter_password_title))
                .setMessage(getString(R.string.restore_password_info, getString(R.string.app_name)));

        // Request code 3004 sends the dialog's result to onEnterPasswordDialogResult through
        // onActivityResult.
        AlertDialogs.Companion.create(messageInfo, false).show(this, 3004);
    }

    /**
     * The button is enabled only when the input is valid and shows no error. For example, a valid
     * id that carries the same-app error leaves the button disabled.
     */
    public void updateBtn(View view){
        view.findViewById(R.id.restore_btn).setEnabled(appIdInputFields.isValid() && !appIdInputFields.hasError());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);

        switch (requestCode) {
            // This case reads the extra whatever the result code is, and passes the exception on
            // as a ServiceError.
            case 4059:
                ServerResponseException serverResponseException = (ServerResponseException) data.getSerializableExtra("AppServerException");
                updateAppIdNotFoundError(serverResponseException);
                break;
            case 3004:
                onEnterPasswordDialogResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onEnterPasswordDialogResult(int resultCode, Intent data){
        switch (resultCode) {
            // The dialog returns the Authentication under "p". Other results do nothing.
            case Activity.RESULT_OK:
                Authentication authentication = data.getParcelableExtra("p");
                // Uses the field's text at the moment the dialog returns, which is the text
                // checked in verifyAndContinue unless it was edited in between.
                RestoreTicketFactory factory = RestoreTicketFactory.create(new RestoreCredentials(appIdInputFields.getInputText(), authentication.password));
                mRestoreController.restore(factory);
                break;
            case PasswordDialog.RESULT_MISSING_PASSWORD:
                displayMissingPasswordDialog();
                break;
        }
    }

    /**
     * An error already on the field is kept. A new message is set only when both the error and the
     * error reader are non-null.
     */
    private void updateAppIdNotFoundError(ServiceError error){
        if(appIdInputFields.hasError()){
            return;
        }

        if(error != null && getErrorMessageReader() != null) {
            getErrorMessageReader().readError(error, true, (errorInfo -> appIdInputFields.setErrorMessage(errorInfo.text)));
        }
    }

    private void displayMissingPasswordDialog() {
        final String appId;
        // When the fragment is detached the id is empty, and the message then shows "-" in its
        // place.
        if (getContext() == null) {
            appId = "";
        } else {
            appId = PreferencesHolder.Companion.getAppId(getContext());
        }
        final String infoText = getString(R.string.dialog_restoring_missingPassword_text,
                getString(R.string.owner_phone_number_pretty_format).replaceAll(" ", ""),
                getString(R.string.app_cs_owner_possessive),
                getString(R.string.owner_phone_number_pretty_format),
                getString(R.string.app_name),
                appId.isEmpty() ? "-" : appId );

        AlertDialogInfo dialogInfo = new AlertDialogInfo()
                .setTitle(getString(R.string.dialog_restoring_missingPassword_title))
                .setMessage(infoText);
        dialogInfo.positiveButton = getString(R.string.close);
        // Code 3014 has no case of its own and goes to super.onActivityResult.
        MissingPasswordDialogs.create(dialogInfo).show(this, 3014);
    }

    private void displaySameAppIdError(Context context) {
        // An existing error takes precedence over the same-app message. After the message is set,
        // the button is refreshed so that it disables.
        if(appIdInputFields.hasError()){
            return;
        }
        appIdInputFields.setErrorMessage(context.getString(R.string.restore_same_app_message));
        if (getView() != null) {
            updateBtn(getView());
        }
    }

    private void removeErrorText(){
        appIdInputFields.clearError();
    }
}

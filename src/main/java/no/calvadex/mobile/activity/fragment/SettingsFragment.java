/*
 * Builds the settings screen: rows that each open a sub-screen for a result, with subtitles
 * showing the stored email, analytics consent, receipt choice and registered phone number.
 * onCreate wires the shared dialog controller, offline snackbar controller and progress dismisser
 * into the panel, error and snackbar controllers. onCreateView binds the row clicks, and onResume
 * refreshes each subtitle and runs a one-time auto scroll requested through an intent extra. The
 * instance name is shown at once when stored, or filled in later by a preference listener removed
 * in onDestroyView. onActivityResult reloads labels after OK results for the loader request codes,
 * handles a blocked-password error and restores the night mode changed for the QR code dialog.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;


import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.SettingsActivity;
import no.calvadex.mobile.activity.SurveySettingsActivity;
import no.calvadex.mobile.api.callback.panel.DataCallback;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePanelController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.controller.fragment.PaymentController;
import no.calvadex.mobile.controller.fragment.settings.ErrorController;
import no.calvadex.mobile.controller.fragment.settings.PanelController;
import no.calvadex.mobile.controller.fragment.settings.SnackbarController;
import no.calvadex.mobile.exception.ServerResponseException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.loader.PhoneNumberLoader;
import no.calvadex.mobile.loader.UpdateModes;
import no.calvadex.mobile.model.EmailAddress;
import no.calvadex.mobile.model.PanelProgressDismisser;
import no.calvadex.mobile.model.PhoneRegistrationData;
import no.calvadex.mobile.model.cache.CacheKey;
import no.calvadex.mobile.model.cache.CacheRequest;
import no.calvadex.mobile.model.cache.data.receipt.ReceiptSettingsData;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.storage.prefs.PurchaseStateStore;
import no.calvadex.mobile.storage.user.AnalyticsConsent;
import no.calvadex.mobile.storage.local.EmailStorage;
import no.calvadex.mobile.ui.dialog.InstanceNameQrCodeDialog;
import no.calvadex.mobile.util.DialogMessage;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.InstanceNameHelper;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.util.network.NetworkChecker;
import no.calvadex.mobile.util.common.TimeParser;
import no.calvadex.mobile.view.module.CardNotificationPanel;
import no.calvadex.mobile.view.module.ClickableRow;

public class SettingsFragment extends FragmentControllerBase {
    public static final String TAG = "SettingsFragment";

    /**
     * Intent extra key read in onResume; its value is the selector passed to autoScroll.
     */
    public static final String AUTO_SCROLL_ELEMENT = "ase";
    /**
     * The only selector autoScroll recognizes; it scrolls to the notification headline.
     */
    public static final String AUTO_SCROLL_NOTIFICATIONS = "asn";
    private DialogController mDialogController;
    private OfflineSnackbarController mOfflineSnackbarController;

    /**
     * Shared with the panel, error and snackbar controllers; most rows call dismissProgress before
     * leaving the screen, and the phone row calls showProgress while its number loads.
     */
    private PanelProgressDismisser mPanelProgressDismisser;

    public static Intent createActivityIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * Adds the scroll target as an extra; onResume consumes it once and removes it, so returning
     * to the screen later does not scroll again.
     */
    public static Intent createActivityIntent(Context context, String autoScrollTo) {
        Intent intent = createActivityIntent(context);
        intent.putExtra(AUTO_SCROLL_ELEMENT, autoScrollTo);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Every controller is added before super.onCreate runs. The dialog and offline snackbar
        // controllers come first because most later controllers take them as constructor
        // arguments. The offline panel controller must exist before the progress dismisser and the
        // panel and error controllers that receive it.
        mOfflineSnackbarController = addController(new OfflineSnackbarController(this));
        mDialogController = addController(new DialogController(this, getErrorMessageReader()));

        final OfflinePanelController offlinePanelController = addController(new OfflinePanelController(this));

        mPanelProgressDismisser = new PanelProgressDismisser(offlinePanelController, mOfflineSnackbarController);

        // The payment controller is a constructor argument of the panel controller, so it has to
        // be built first.
        final PaymentController paymentController = addController(new PaymentController(this, mDialogController, mOfflineSnackbarController, getFragmentSnackbar()));

        addController(new PanelController(this, paymentController, mDialogController, mOfflineSnackbarController, offlinePanelController, getFragmentSnackbar(), mPanelProgressDismisser));

        addController(new ErrorController(this, getErrorMessageReader(), mDialogController, offlinePanelController, mPanelProgressDismisser));

        addController(new SnackbarController(this, mDialogController, mOfflineSnackbarController, getFragmentSnackbar(), mPanelProgressDismisser));

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The instance name text starts with a dash placeholder set further down; setInstanceName
        // replaces it once a name exists.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.settings_fragment, container, false);

        CardNotificationPanel notificationDisabledPanel = view.findViewById(R.id.notification_disabled_pnl);
        notificationDisabledPanel.setMessage(getString(R.string.notification_blocked_message, getString(R.string.app_name)));

        InstanceNameHelper.bind(getActivity().getLayoutInflater(), view.findViewById(R.id.instance_name_txt), view.findViewById(R.id.versionTxt));

        // Each of these rows starts its screen for a result. Request codes 4, 8, 9, 2021, 2022 and
        // 0 have no case in this class's onActivityResult, so only the superclass handles their
        // results.
        view.findViewById(R.id.receipt_pnl).setOnClickListener(v -> {
            mPanelProgressDismisser.dismissProgress();
            startActivityForResult(ReceiptSettingsFragment.createActivityIntent(getActivity()), 4);
        });

        final ClickableRow statisticsPanel = view.findViewById(R.id.statistics_pnl);
        statisticsPanel.setTitle(getString(R.string.feedback));
        statisticsPanel.setOnClickListener(v -> {
            mPanelProgressDismisser.dismissProgress();
            startActivityForResult(StatisticsSettingsFragment.Companion.createActivityIntent(v.getContext()), 8);
        });

        final ClickableRow surveyPanel = view.findViewById(R.id.survey_pnl);
        surveyPanel.setTitleRes(R.string.survey_settings_label);
        surveyPanel.setOnClickListener(v -> {
            mPanelProgressDismisser.dismissProgress();
            Intent surveyIntent = new Intent(v.getContext(), SurveySettingsActivity.class);
            surveyIntent.putExtra(SurveySettingsFragment.Source.class.getName(), SurveySettingsFragment.Source.SETTINGS);
            startActivityForResult(surveyIntent, 9);
        });
        surveyPanel.setVisibility(View.VISIBLE);

        view.findViewById(R.id.email_pnl).setOnClickListener(v -> startActivityForResult(EmailRegistrationFragment.Companion.createIntent(getContext(), false), 2022));
        view.findViewById(R.id.phone_pnl).setOnClickListener(v -> {
            mPanelProgressDismisser.dismissProgress();
            startActivityForResult(PhoneRegistrationFragment.Companion.createIntent(getContext(), RegistrationEnterPhoneNumberFragment.EntryPoint.SETTINGS_PAGE), 2021);
        });

        view.findViewById(R.id.restore_pnl).setOnClickListener(v -> {
            mPanelProgressDismisser.dismissProgress();
            startActivityForResult(ListRestoreFragment.createActivityIntent(getActivity()), 0);
        });

        TextView instanceNameTextView = view.findViewById(R.id.instance_name_txt);
        instanceNameTextView.setText(getString(R.string.instance_name, getString(R.string.app_owner_possessive), getString(R.string.dash)));

        TextView versionTextView = view.findViewById(R.id.versionTxt);
        versionTextView.setText(getString(R.string.version_name, DrawableUtils.getVersionName(getActivity())));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A stored name is shown right away; otherwise the listener is registered so the text
        // updates when the preference is written later.
        String instanceName = PreferenceReader.Companion.getInstanceName(view.getContext());

        if (!instanceName.isEmpty()) {
            setInstanceName(instanceName);
        } else {
            PreferenceReader.Companion.getPreferences(view.getContext()).registerOnSharedPreferenceChangeListener(onInstanceNamePrefChangeListener);
        }
    }

    /**
     * Does nothing when the view is null. The scroll is posted so it runs later on the UI thread,
     * after the current pass, when anchorView.getTop() has a laid-out value. The runnable rechecks
     * the view and activity because the fragment may be gone by then.
     */
    private void autoScroll(final View view, final String selector) {
        if (view == null) {
            return;
        }

        view.post(() -> {
            if (getView() == null || getActivity() == null) {
                return;
            }

            // The root view is used when it is itself a ScrollView; otherwise the scroll container
            // is looked up by id.
            ScrollView scrollView = getView() instanceof ScrollView ? (ScrollView) getView() : getView().findViewById(R.id.scroll_view_ext);
            View anchorView = null;

            // Unknown selectors leave anchorView null, so nothing scrolls.
            switch (selector) {
                case AUTO_SCROLL_NOTIFICATIONS:
                    anchorView = getView().findViewById(R.id.notification_headline_txt);
                    break;
            }

            if (anchorView != null) {
                scrollView.smoothScrollTo(0, anchorView.getTop());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the subtitles pick up changes made in the sub-screens that were
        // just closed.
        setupReceiptSubLabel();
        setStatisticsSubLabel();
        setEmailSubLabel();
        setPhoneRegistrationSubLabel();

        // Reads the hosting activity's intent; removing the extra afterwards makes the scroll a
        // one-time action.
        Intent myIntent = getActivity().getIntent();
        if (myIntent.hasExtra(AUTO_SCROLL_ELEMENT)) {
            autoScroll(getView(), myIntent.getStringExtra(AUTO_SCROLL_ELEMENT));
            myIntent.removeExtra(AUTO_SCROLL_ELEMENT);
        }
    }

    private void setupReceiptSubLabel() {
        if (getView() == null) {
            return;
        }

        ClickableRow receiptPanel = getView().findViewById(R.id.receipt_pnl);

        // With no stored email address, the receipt row shows "none" without loading anything.
        // Otherwise the receipt settings are loaded through DataLoader in normal update mode.
        if (TextUtils.isEmpty(EmailStorage.getEmailAddress(getContext()).address)) {
            receiptPanel.setSubtitle(getString(R.string.none_cap));
        } else {

            // 4049 is also a case in onActivityResult, where an OK result calls this method again
            // to redo the load.
            DataLoader.Companion.load(this, new CacheRequest(CacheKey.Type.RECEIPT_SETTINGS, UpdateModes.Mode.NORMAL_UPDATED), new DataCallback(mOfflineSnackbarController, mDialogController, getFragmentSnackbar(), receiptPanel, 4049, null) {
                @Override
                public final <T> void onSuccess(final T result) {
                    // The load can finish after the view is destroyed or the fragment removed, so
                    // the result is dropped in that case.
                    if (SettingsFragment.this.getView() == null || !SettingsFragment.this.isAdded()) {
                        return;
                    }

                    final ReceiptSettingsData data = (ReceiptSettingsData) result;

                    if (data != null) {
                        final String[] receiptOptions = data.getOptions();
                        final int selectedIndex = data.getSelectedIndex();

                        // The subtitle is set only when selectedIndex is inside the options array.
                        // With three options, index 2 shows the third option, and index 3 leaves
                        // the previous subtitle unchanged.
                        if (receiptOptions.length > selectedIndex) {
                            receiptPanel.setSubtitle(receiptOptions[selectedIndex]);
                        }
                    }
                }
            });
        }
    }

    private void setStatisticsSubLabel() {
        if (getView() == null) {
            return;
        }

        final ClickableRow statisticsPanel = getView().findViewById(R.id.statistics_pnl);
        // Reads consent on each call, so a change made on the statistics screen shows here on the
        // next resume.
        statisticsPanel.setSubtitle(getString(AnalyticsConsent.isEnabled(getActivity()) ? R.string.collect_statistics_allowed : R.string.collect_statistics_denied));
    }

    private void setEmailSubLabel() {
        if (getView() == null) {
            return;
        }

        ClickableRow emailPanel = getView().findViewById(R.id.email_pnl);
        final EmailAddress emailAddress = EmailStorage.getEmailAddress(getActivity());
        // Falls back to a "no email" text when the stored address is empty; otherwise shows the
        // EmailAddress's string form.
        emailPanel.setSubtitle(TextUtils.isEmpty(emailAddress.address) ? getString(R.string.no_email_saved) : emailAddress.toString());
    }

    private void setPhoneRegistrationSubLabel() {
        if (getView() == null) {
            return;
        }

        ClickableRow phoneRegistrationPanel = getView().findViewById(R.id.phone_pnl);
        // Clears the previous number and shows progress on the row while the load runs.
        phoneRegistrationPanel.setSubtitle(" ");
        mPanelProgressDismisser.showProgress(phoneRegistrationPanel);

        // 4079 matches the case in onActivityResult that repeats this load after an OK result.
        PhoneNumberLoader.load(this, false, new DataCallback(mOfflineSnackbarController, mDialogController, getFragmentSnackbar(), phoneRegistrationPanel, 4079, null) {
            @Override
            public final <T> void onSuccess(final T result) {
                // Dropped when it finishes after the fragment is detached, as the receipt result is.
                if (!SettingsFragment.this.isAdded()) {
                    return;
                }
                final PhoneRegistrationData data = (PhoneRegistrationData) result;
                // A null phoneNumber means nothing is registered, so a message is shown; otherwise
                // the formatted number is shown.
                phoneRegistrationPanel.setSubtitle(data.phoneNumber == null ? SettingsFragment.this.getString(R.string.no_phone_number_registered) : data.phoneNumber.format());
            }

            @Override
            public final void onError(@NonNull ServiceError serviceError) {
                // On failure the row shows "-" and its progress indicator is turned off.
                phoneRegistrationPanel.setSubtitle("-");
                phoneRegistrationPanel.setInProgress(false);
            }
        });
    }

    /**
     * Reacts only to the key "INP.IN" and only while a context is attached; other preference
     * changes are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onInstanceNamePrefChangeListener = (sharedPreferences, key) -> {
        if ("INP.IN".equals(key) && getContext() != null) {
            setInstanceName(PreferenceReader.Companion.getInstanceName(getContext()));
        }
    };

    private void setInstanceName(String instanceName) {
        // An empty name is ignored, so the dash placeholder stays and the QR code button is not
        // revealed.
        if (getContext() == null || getView() == null || instanceName.isEmpty()) {
            return;
        }
        TextView instanceNameTextView = getView().findViewById(R.id.instance_name_txt);
        instanceNameTextView.setText(getString(R.string.instance_name, getString(R.string.app_owner_possessive), instanceName));

        // The QR code button is made visible and given its click action only once a name exists.
        Button instanceNameQrCodeButton = getView().findViewById(R.id.instance_name_qr_code_btn);

        instanceNameQrCodeButton.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.instance_name_qr_code_btn).setOnClickListener(v -> showInstanceNameQrCodeDialog());

    }

    private void showInstanceNameQrCodeDialog() {
        // Returns with no feedback here when NetworkChecker.isAvailable reports false.
        if (!NetworkChecker.isAvailable(this)) {
            return;
        }

        // If the parent fragment manager already has the dialog, it is left as is, so repeated
        // taps do not stack dialogs.
        InstanceNameQrCodeDialog prevFragment = InstanceNameQrCodeDialog.Companion.findDialog(getParentFragmentManager());
        if (prevFragment == null) {

            String instanceName = PreferenceReader.Companion.getInstanceName(getContext());
            // Forces light mode before the dialog is shown. onActivityResult sets it back to
            // follow the system when request 3026 returns.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            InstanceNameQrCodeDialog dialog = new InstanceNameQrCodeDialog();
            Bundle arguments = new Bundle();
            // The stored instance name goes to the dialog as the "in" argument.
            arguments.putString("in", instanceName);
            dialog.setArguments(arguments);
            dialog.showForResult(this, 3026);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered here even when onViewCreated did not register it; unregistering a listener
        // that SharedPreferences does not hold has no effect.
        if (getContext() != null) {
            PreferenceReader.Companion.getPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(onInstanceNamePrefChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);

        switch (requestCode) {
            case 4049:
                if (resultCode == Activity.RESULT_OK) {
                    setupReceiptSubLabel();
                }
                break;
            case 4079:
                if (resultCode == Activity.RESULT_OK) {
                    setPhoneRegistrationSubLabel();
                }
                break;
            // 4006 carries a ServerResponseException in the "AppServerException" extra, which
            // drives the blocked-password message.
            case 4006:
                final ServerResponseException exception = (ServerResponseException) data.getSerializableExtra("AppServerException");
                handleWrongPasswordToManyTimes(exception);
                break;
            // Pairs with the forced light mode in showInstanceNameQrCodeDialog. The result code is
            // not checked, so any return from the dialog restores system-following night mode.
            case 3026:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        // The superclass receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing without an error message reader. When the dialog's callback fires, TimeParser
     * parses the "RetryAfter" header, the dialog message and retry time are saved, and the dialog
     * controller is dismissed.
     */
    private void handleWrongPasswordToManyTimes(ServerResponseException exception) {
        if (getErrorMessageReader() != null) {
            getErrorMessageReader().showErrorMessage(exception,
                    true,
                    (dialog) -> {
                        long time = TimeParser.parseRetryAfter(exception.headers.get("RetryAfter"));
                        writePasswordBlockedToSharedPreferences(dialog, time);
                        mDialogController.dismiss();
                    });
        }
    }

    /**
     * Both values are handed to PurchaseStateStore with the hosting activity as context.
     */
    protected void writePasswordBlockedToSharedPreferences(DialogMessage dialogMessage, long retryAfter) {
        PurchaseStateStore.saveDialogMessage(getActivity(), dialogMessage);
        PurchaseStateStore.saveRetryAfter(getActivity(), retryAfter);
    }
}

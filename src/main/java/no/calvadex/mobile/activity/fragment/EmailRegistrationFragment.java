/*
 * Shows the e-mail address kept in EmailStorage for receipts and lets the user add, change or
 * remove it. Storage is the shared state: each edit goes through saveAndUpdateEmail, which writes
 * the address and then rebuilds the card from storage, so the buttons shown always match what is
 * stored. Dialogs report back through onActivityResult, with 3045 for the address entry dialog and
 * 3061 for the remove confirmation. While an address is stored, receipt settings are loaded in the
 * background and written into the receipt info line by ReceiptSettingsCallback. In
 * fullscreen-dialog mode a newly entered address is also handed back to the caller and the
 * activity finishes.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;
import java.util.Objects;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.EmailRegistrationActivity;
import no.calvadex.mobile.storage.local.EmailStorage;
import no.calvadex.mobile.dialog.alert.AlertDialogBuilder;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.dialog.alert.EmailDialogFragment;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.loader.DataLoader.CacheRequestFactory.CacheRequestFunction;
import no.calvadex.mobile.loader.UpdateModes;
import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.util.ActivityUtils;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.model.EmailAddress;
import no.calvadex.mobile.model.cache.CacheData;
import no.calvadex.mobile.model.cache.CacheKey;
import no.calvadex.mobile.view.LinkTextFactory;
import no.calvadex.mobile.view.module.CardContentPanel;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * Fragment for registering the e-mail address used for receipts.
 */
public final class EmailRegistrationFragment extends FragmentControllerBase
{
	/**
	 * Factory for creating intents to this activity.
	 */
	public static final IntentFactory Companion = new IntentFactory();

	/**
	 * Intent extra key for the fullscreen-dialog flag; IntentFactory.createIntent writes it and
	 * isFullscreenDialogMode reads it, so both must keep using this same key.
	 */
	private static final String FULLSCREEN_DIALOG = "fsd";
	/**
	 * Both controllers are created in onCreate and later handed to ReceiptSettingsCallback, so its
	 * load errors and offline notices appear on this fragment.
	 */
	private OfflineSnackbarController mOfflineSnackbarController;
	private DialogController mDialogController;

	private static final String TAG = EmailRegistrationFragment.class.getName();


	/**
	 * Only asks; nothing is removed here. The dialog answers through onActivityResult with request
	 * code 3061, and only RESULT_OK leads to removeRegisteredEmail.
	 */
	private void displayConfirmRemoveEmail()
	{
		AlertDialogInfo adi = new AlertDialogInfo().
				setTitle(getString(R.string.confirm_remove_email_title)).
				setMessage(getString(R.string.confirm_remove_email_message));
		adi.positiveText = getString(R.string.remove);
		adi.negativeText = getString(R.string.cancel);
		AlertDialogBuilder.create(adi).show(this, 3061);
	}

	/**
	 * Read from the hosting activity's intent on each call, defaulting to false when the extra is
	 * absent; requireNonNull throws if the fragment has no activity.
	 */
	private boolean isFullscreenDialogMode()
	{
		return Objects.requireNonNull(getActivity()).getIntent().getBooleanExtra(FULLSCREEN_DIALOG, false);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The controllers are added before super.onCreate runs, and the returned instances are
		// kept in fields for updateReceiptSettings.
		mOfflineSnackbarController = addController(new OfflineSnackbarController(this));
		mDialogController = addController(new DialogController(this, getErrorMessageReader()));

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Fullscreen-dialog styling is applied only when the launching intent asked for it.
		if (isFullscreenDialogMode()) {
			ActivityUtils.setupFullscreenDialog(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.email_registration_fragment, container, false);
	}

	/**
	 * Removal stores an empty address instead of deleting the entry, so updateAllViews sees an
	 * empty email, offers the Add button again and hides the receipt info.
	 */
	private void removeRegisteredEmail()
	{
		saveAndUpdateEmail(EmailAddress.newEmptyInstance());
	}

	/**
	 * Called when the user has entered an email address.
	 *
	 * @param emailAddr the email that has been entered
	 */
	private void onEmailEntered(EmailAddress emailAddr)
	{
		// Nothing is stored or returned unless the fragment is still attached and has a view.
		if (getActivity() == null || getView() == null) {
			return;
		}
		// Saving comes first so storage holds the new address before finishAndReturn may close the
		// activity.
		saveAndUpdateEmail(emailAddr);
		finishAndReturn(emailAddr);
	}

	private void saveAndUpdateEmail(EmailAddress emailAddr)
	{
		Context context = getContext();
		if (context == null) {
			return;
		}
		EmailStorage.saveEmailAddress(emailAddr, context);
		updateAllViews();
	}

	/**
	 * Outside fullscreen-dialog mode this does nothing and the fragment stays open on the
	 * refreshed card. In dialog mode the caller gets RESULT_OK with the address as a bundle under
	 * EmailAddress.BUNDLE_KEY, plus the "returnPackage" bundle copied from the launching intent
	 * when that extra exists.
	 */
	private void finishAndReturn(EmailAddress emailAddr)
	{
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (isFullscreenDialogMode()) {
			Intent resultInt = new Intent().putExtra(EmailAddress.BUNDLE_KEY, emailAddr.createBundle());
			if (activity.getIntent().hasExtra("returnPackage")) {
				resultInt.putExtra("returnPackage", activity.getIntent().getBundleExtra("returnPackage"));
			}
			activity.setResult(Activity.RESULT_OK, resultInt);
			activity.finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redrawn on every resume, so the card reflects whatever storage holds at that moment.
		updateAllViews();
	}

	/**
	 * Builds the card from storage, not from fields. An empty or null email gives the "no email
	 * saved" text and a single Add row; otherwise the address is shown with Change and Remove
	 * rows, which replace the previous buttons.
	 */
	private void updateAllViews()
	{
		Context context = getContext();
		if (context == null) {
			return;
		}
		EmailAddress emailAddress = EmailStorage.readEmailAddress(context);
		TextView emailTextView = getView().findViewById(R.id.registered_email_txt);
		if (TextUtils.isEmpty(emailAddress.email)) {
			emailTextView.setText(getString(R.string.no_email_saved));
			((CardContentPanel)getView().findViewById(R.id.registration_card)).setButtons(createAddEmail(context));
		} else {
			emailTextView.setText(emailAddress.toString());
			((CardContentPanel)getView().findViewById(R.id.registration_card)).setButtons(createChangeEmail(context), createRemoveEmail(context));
		}
		// Receipt info depends on the stored address, so it is refreshed after the card.
		updateReceiptSettings();
	}

	/**
	 * Add and Change both open the same entry dialog, which is pre-filled with the stored value;
	 * Add is set apart only by bold text and a different color.
	 */
	private ClickableRow createAddEmail(Context context)
	{
		ClickableRow addCr = new ClickableRow(context);
		addCr.setLabel(R.string.add);
		addCr.setLabelColor(context.getColor(R.color.secondary_flat));
		addCr.bold = true;
		addCr.setOnClickListener(view -> {
				        showEmailDialog();
			        });
		return addCr;
	}

	private ClickableRow createChangeEmail(Context context)
	{
		ClickableRow changeCr = new ClickableRow(context);
		changeCr.setLabel(R.string.change);
		changeCr.setLabelColor(context.getColor(R.color.text_dialog_neg_btn));
		changeCr.setOnClickListener(view -> {
				        showEmailDialog();
			        });
		return changeCr;
	}

	private ClickableRow createRemoveEmail(Context context)
	{
		ClickableRow removeCr = new ClickableRow(context);
		removeCr.setLabel(R.string.remove);
		removeCr.setLabelColor(context.getColor(R.color.text_dialog_neg_btn));
		removeCr.setOnClickListener(view -> {
				displayConfirmRemoveEmail();
			});
		return removeCr;
	}

	/**
	 * Dispatches by request code: 3045 carries the entered address in the "resultEmail" extra,
	 * 3061 is the remove confirmation, and any other code goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.debug(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);
		switch (requestCode) {
		case 3045:
			// A cancelled dialog or a missing intent leaves the stored address unchanged.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				this.onEmailEntered(new EmailAddress(intent.getStringExtra("resultEmail")));
			}
			break;
		case 3061:
			if (resultCode == Activity.RESULT_OK) {
				removeRegisteredEmail();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onStart()
	{
		// The link is rebuilt on every start, before super.onStart.
		setupPrivacyPolicyLink();
		super.onStart();
	}

	private void setupPrivacyPolicyLink()
	{
		TextView privacyInfo = getView().findViewById(R.id.email_and_privacy_info);
		// The whole text is built by LinkTextFactory from a formatted string; its click handler
		// picks the privacy page by device language and opens it with ACTION_VIEW.
		privacyInfo.setText(LinkTextFactory.createLinkText(getString(R.string.email_and_privacy,
				getString(R.string.app_owner_possessive)),
				view -> {
					// The privacy policy page depends on the device language
					String url = DrawableUtils.isNorwegian(Locale.getDefault())
							? "https://transit.example/fa-hjelp/vilkar/personvern/billett-appen/"
							: "https://transit.example/en/getting-help/terms-and-conditions/personal-data-protection/ticket-app/";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}));
		// Without LinkMovementMethod the clickable span in the TextView would not react to taps.
		privacyInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showEmailDialog()
	{
		Context context = getContext();
		if (context == null) {
			return;
		}

		// The stored address is passed to the dialog so that changing an address starts from its
		// current value.
		EmailAddress storedValue = EmailStorage.readEmailAddress(context);

		AlertDialogInfo adi = new AlertDialogInfo().setTitle(getString(R.string.email_address));
		adi.positiveText = getString(R.string.save);
		adi.negativeText = getString(R.string.cancel);
		// The result comes back to onActivityResult under 3045.
		EmailDialogFragment.create(adi, storedValue, true).show(this, 3045);
	}

	/**
	 * Creates intents for the activity showing this fragment.
	 */
	public static final class IntentFactory
	{
		/**
		 * The type keeps no state. Its only method is static.
		 */
		private IntentFactory(){}

		/**
		 * Creates an intent for the activity showing this fragment.
		 *
		 * @param context The context
		 * @param isFullscreenDialog true if this fragment is to be displayed as full screen dialog
		 */
		public static final Intent createIntent(Context context, boolean isFullscreenDialog)
		{
			// The flag is always written, so the activity sees an explicit false when fullscreen
			// mode was not asked for.
			Intent intent = new Intent(context, EmailRegistrationActivity.class);
			intent.putExtra(FULLSCREEN_DIALOG, isFullscreenDialog);
			return intent;
		}
	}

	/**
	 * With no stored address the receipt info is hidden and no request is made. Otherwise a
	 * normal-update request for RECEIPT_SETTINGS runs through AsyncRunner, and
	 * ReceiptSettingsCallback fills the same receipt_info view when the result arrives.
	 */
	private void updateReceiptSettings()
	{
		Context context = getContext();
		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(EmailStorage.readEmailAddress(context).email)) {
			TextView info = getView().findViewById(R.id.receipt_info);
			info.setVisibility(View.GONE);
			return;
		}
		CacheKey cacheKey = new CacheKey(CacheData.CacheType.RECEIPT_SETTINGS,
		        UpdateModes.UpdateMode.NORMAL_UPDATED);
		CacheCallback callback = new ReceiptSettingsCallback(context, this, mDialogController,
		        mOfflineSnackbarController);
		AsyncRunner.execute(callback, new CacheRequestFunction(cacheKey));
	}
}

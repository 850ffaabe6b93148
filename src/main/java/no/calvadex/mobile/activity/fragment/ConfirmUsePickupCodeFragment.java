/*
 * Shows a pickup-code ticket summary for the user to confirm, and on the download button asks a
 * foreground ticket service to fetch the ticket, then acts on the service's reply. onCreateView
 * rebuilds a PickupCodeSummary from a bundle in the host activity's intent and fills the summary
 * panel. downloadAndShowTicket checks connectivity, the pickup code and a stored purchase
 * timestamp before it shows a progress dialog and binds to TicketForegroundService. Replies reach
 * handleTicketServiceMessage through TicketServiceHandler. That method unbinds, then opens the
 * ticket, shows an offline snackbar, or turns an exception into a dialog, a toast or a return to
 * pickup-code entry.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ConfirmUsePickupCodeActivity;
import no.calvadex.mobile.activity.EnterPickupCodeActivity;
import no.calvadex.mobile.app.location.LocationPermissionHelper;
import no.calvadex.mobile.app.store.PurchaseStateStore;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.exception.ServerResponseException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.status.BannerStyle;
import no.calvadex.mobile.model.pickup.PickupCodeSummary;
import no.calvadex.mobile.model.purchase.PurchasePrices;
import no.calvadex.mobile.model.purchase.product.ProductSelection;
import no.calvadex.mobile.model.room.Ticket;
import no.calvadex.mobile.model.validity.TicketValidityFormatter;
import no.calvadex.mobile.model.validity.ValidityLabel;
import no.calvadex.mobile.service.TicketServiceClient;
import no.calvadex.mobile.service.ticket.TicketForegroundService;
import no.calvadex.mobile.service.ticket.TicketServiceMessageType;
import no.calvadex.mobile.service.ticket.TicketServiceMessages;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.ui.dialog.DialogFinder;
import no.calvadex.mobile.ui.dialog.ProgressDialogFragment;
import no.calvadex.mobile.util.ActivityUtils;
import no.calvadex.mobile.util.DateDefaults;
import no.calvadex.mobile.util.LinkTextHelper;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.util.network.NetworkChecker;
import no.calvadex.mobile.view.module.PickupCodeSummaryPanel;

public class ConfirmUsePickupCodeFragment extends FragmentControllerBase {
	private DialogController mDialogController;
	private OfflineSnackbarController mOfflineSnackbarController;
	private static final String TAG = "ConfirmUsePickupCodeFragment";
	/**
	 * Serves as the name of the intent extra. Its value is the Bundle from
	 * PickupCodeSummary.toBundle, not the object itself.
	 */
	static final String PICKUP_CODE_SUMMARY = "PickupCodeSummary";
	private PickupCodeSummary mTicketDetails;
	/**
	 * Retrieve an {@link Intent} to create an instance of this fragment in an {@link Activity}.
	 * @param context Context.
	 * @param pickupCodeSummary The fragments arguments. <b>Must not be null.</b>
	 * @return An intent to create an instance of this fragment.
	 */
	public static Intent createActivityIntent(Context context, PickupCodeSummary pickupCodeSummary) {
		final Intent intent = new Intent(context, ConfirmUsePickupCodeActivity.class);
		// The summary travels as a bundle, so onCreateView, downloadAndShowTicket and the
		// exception handler each rebuild their own PickupCodeSummary from this extra.
		intent.putExtra(PICKUP_CODE_SUMMARY, pickupCodeSummary.toBundle());
		return intent;
	}

	private static final int REQUEST_SETTINGS_DIALOG = 3011;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both controllers are added before super.onCreate runs. The returned instances are kept
		// so error handling and the offline snackbar can call them directly.
		mDialogController = addController(new DialogController(this, getErrorMessageReader()));
		mOfflineSnackbarController = addController(new OfflineSnackbarController(this));

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.confirm_use_pickup_code_fragment, container, false);
		mTicketDetails = new PickupCodeSummary(getActivity().getIntent().getBundleExtra(PICKUP_CODE_SUMMARY));

		PickupCodeSummaryPanel ticketSummary = rootView.findViewById(R.id.confirm_purchase_summary_view);
		PickupCodeSummary item = mTicketDetails;
		final Drawable background = ticketSummary.findCachedView(R.id.banner).getBackground();
		final GradientDrawable drawable;
		// The banner is recoloured only when its background is a GradientDrawable; any other
		// drawable is left as it is.
		if (background instanceof GradientDrawable) {
			drawable = (GradientDrawable) background;
		} else {
			drawable = null;
		}
		if (drawable != null) {
			drawable.setColor(ticketSummary.getContext().getColor(BannerStyle.UNUSED.colorRes));
		}
		((TextView) ticketSummary.findCachedView(R.id.name_txt)).setText(item.name);

		final TextView zoneTxt = (TextView) ticketSummary.findCachedView(R.id.zone_txt);
		ValidityLabel validityLabel = ValidityLabel.VALID_IN;
		Context context = ticketSummary.getContext();
		zoneTxt.setText(TicketValidityFormatter.format(validityLabel, context, item.zones, false, item.validity).toString());

		TextView textView = (TextView) ticketSummary.findCachedView(R.id.travelers_txt);
		String str = item.travelersText;
		// A ready-made travelersText wins. Otherwise each count entry is described and joined: two
		// entries A and B give "A, B", and an empty map gives an empty string.
		if (str == null) {
			// Join every traveler entry into a comma separated list
			StringBuilder builder = new StringBuilder();
			Iterator<Map.Entry<ProductSelection, Integer>> iterator = item.travelers.counts.entrySet().iterator();
			while (iterator.hasNext()) {
				builder.append(PurchasePrices.describe(iterator.next()));
				if (iterator.hasNext()) {
					builder.append(", ");
				}
			}
			str = builder.toString();
		}
		textView.setText(str);

		TextView statusTxt = (TextView) ticketSummary.findCachedView(R.id.status_txt);
		statusTxt.setText(ticketSummary.getContext().getString(R.string.pickup_code, item.pickupCode));

		// Click and focus are turned off on the summary root, so the panel here only displays
		// data.
		ticketSummary.findCachedView(R.id.pickup_code_summary_root).setClickable(false);
		ticketSummary.findCachedView(R.id.pickup_code_summary_root).setFocusable(false);
		setupStartTicketBeforeTextInfo(rootView);
		rootView.findViewById(R.id.download_ticket_btn).setOnClickListener(v -> downloadAndShowTicket());

		return rootView;
	}

	@Override
	public void onStart() {
	    if (getView() == null) {
			return;
		}

		// The terms-of-use link is set on every start. When there is no view, the method returns
		// before this and before super.onStart.
		LinkTextHelper.setLink(getView().findViewById(R.id.terms_of_use_link_txt), mTicketDetails.validity.termsOfUse.getUrl());
		super.onStart();
	}

	private void setupStartTicketBeforeTextInfo(ViewGroup rootView) {
		final String status;
		// A fixed start time later than now shows "starts". A start time now or earlier shows
		// "started". With no start time, a limit of exactly 1 uses the singular text; any other
		// limit, for example 3, is passed into the plural text.
		if (mTicketDetails.startTime != null) {
			if (System.currentTimeMillis() < mTicketDetails.startTime) {
				status = getString(R.string.ticket_starts, DateDefaults.formatDateTime(mTicketDetails.startTime, getContext()));
			} else {
				status = getString(R.string.ticket_started, DateDefaults.formatDateTime(mTicketDetails.startTime, getContext()));
			}
		} else {
			if (mTicketDetails.validity.startBeforeLimit == 1L) {
				status = getString(R.string.start_ticket_before_singular);
			} else {
				status = getString(R.string.start_ticket_before_plural, mTicketDetails.validity.startBeforeLimit);
			}
		}

		TextView startTicketBeforeInfo = rootView.findViewById(R.id.start_ticket_before_info_txt);
		startTicketBeforeInfo.setText(status);
	}

	/**
	 * Non-null only while bound to the ticket service, so it also serves as the binding flag.
	 */
	private TicketServiceClient ticketServiceClientMessenger;

	private void bindToService(Intent intent) {
		// The first call binds and hands the intent to TicketServiceClient.bind. Later calls while
		// still bound only start the foreground service with the intent. onActivityCreated passes
		// a null intent.
		if (ticketServiceClientMessenger == null) {
			ticketServiceClientMessenger = TicketServiceClient.bind(new TicketServiceHandler(this), getContext(), getClass()
					.getName(), TicketForegroundService.class, intent);
			return;
		}

		ContextCompat.startForegroundService(getActivity(), intent);
	}

	/**
	 * Forwards messages from the ticket service to the fragment, which is only weakly referenced.
	 */
	protected static final class TicketServiceHandler extends Handler {
		/**
		 * A weak reference, so a pending service reply does not keep a destroyed fragment alive.
		 */
		private final WeakReference<ConfirmUsePickupCodeFragment> fragmentRef;

		public TicketServiceHandler(ConfirmUsePickupCodeFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				// If the fragment was collected, get() returns null and the resulting
				// NullPointerException is only logged.
				fragmentRef.get().handleTicketServiceMessage(msg);
			} catch (NullPointerException e) {
				Logger.debug(TAG, "Garbage collector cleaned up reference to fragment", e);
			}
		}
	}

	@Override
	public void onDestroy() {
		unbindFromService();
		super.onDestroy();
	}

	private void unbindFromService() {
		if (ticketServiceClientMessenger != null) {
			ticketServiceClientMessenger.unbind(getContext());
			// Cleared so the next bindToService call binds again instead of only starting the
			// service.
			ticketServiceClientMessenger = null;
		}
	}

	/**
	 * Request codes: 3411 tags the progress dialog, while 2008 and 4056 come back through
	 * onActivityResult and trigger a retry there.
	 */
	private static final int DOWNLOAD_TICKET_DIALOG = 3411;
	private static final int NEW_PASSWORD_REQUEST = 2008;
	private static final int OFFLINE_SNACKBAR_REQUEST = 4056;

	private void downloadAndShowTicket() {
		// When offline the tap does nothing further.
		if (!NetworkChecker.isConnected(this)) {
			return;
		}

		// The summary is read again from the activity intent; mTicketDetails is not used here.
		final PickupCodeSummary pickupCodeSummary = new PickupCodeSummary(getActivity().getIntent().getBundleExtra(PICKUP_CODE_SUMMARY));

		if (TextUtils.isEmpty(pickupCodeSummary.pickupCode)) {
			Logger.error(TAG, "Cannot download ticket without pickup code");
			return;
		}

		// The location permission request does not block the flow; the download continues whether
		// or not it is granted.
		if (!LocationPermissionHelper.isGranted(getContext())) {
			LocationPermissionHelper.request(getContext());
		}

		// A zero timestamp sends the user to the new-password screen and stops. A RESULT_OK from
		// that screen calls this method again.
		if (PurchaseStateStore.getTimestamp(getContext()) == 0L) {
			final Intent newPasswordIntent = NewPasswordFragment.createActivityIntent(getContext(), NewPasswordFragment
					.PasswordMode.NEW_PASSWORD_PRIMARY);
			startActivityForResult(newPasswordIntent, NEW_PASSWORD_REQUEST);
			return;
		}

		// A progress dialog is shown only if none is found, so repeated taps do not stack dialogs.
		if (ProgressDialogFragment.Companion.find(getParentFragmentManager()) == null) {
			ProgressDialogFragment.Companion.newInstance(getString(R.string.dialog_downloading_ticket_spinner)).show(this,
					DOWNLOAD_TICKET_DIALOG);
		}

		bindToService(TicketForegroundService.createIntent(getContext(), pickupCodeSummary.pickupCode));
	}

	private void handleTicketServiceMessage(Message msg) {
		// While offline, a reply is ignored: the service stays bound and the progress dialog stays
		// up.
		if (!NetworkChecker.isConnected(this)) {
			return;
		}

		// Every handled reply ends the binding, so the next download binds afresh.
		unbindFromService();

		final ProgressDialogFragment progressFragmentDialog = ProgressDialogFragment
				.Companion.find(getParentFragmentManager());

		if (progressFragmentDialog != null) {
			progressFragmentDialog.dismissAllowingStateLoss();
		}

		// fromMessage yields null for an unknown what value; that case is only logged.
		final TicketServiceMessageType messageType = TicketServiceMessageType.fromMessage(msg);

		if (messageType == null) {
			Logger.error(TAG, "Message sent from TicketForegroundService is unrecognized. What: " + msg.what);
		} else {
			Logger.debug(TAG, "Got DownloadPrePurchaseTicketMessage: " + messageType);

			final Bundle dataRetrieved = TicketServiceMessages.getData(msg);

			switch (messageType) {
				case EXCEPTION:
					// The exception is read from the "exception" serializable; when it is missing,
					// nothing is shown.
					final Exception exception = (Exception) dataRetrieved.getSerializable("exception");
					if (exception != null) {
						handleTicketServiceException(exception);
					}
					break;
				case LOST_NETWORK:
					// Returns at once. If the snackbar's request 4056 comes back with RESULT_OK,
					// the download is retried.
					getFragmentSnackbar().show(mOfflineSnackbarController.createSnackbar(OFFLINE_SNACKBAR_REQUEST, null));
					return;

				case VIEW_TICKET:
					final Ticket ticket = new Ticket(dataRetrieved);
					final Intent viewTicketIntent = ViewTicketFragment.Companion.createIntent(getContext(), ticket, false, null);
					// The purchase list is placed under the ticket view, so going back from the
					// ticket lands on the list.
					TaskStackBuilder.create(getActivity())
							.addNextIntent(ListPurchasesFragment.Companion.createIntent(getContext()))
							.addNextIntent(viewTicketIntent)
							.startActivities();
					break;

				default:
					break;
			}
		}
	}

	private void handleTicketServiceException(Exception exception) {
		// Ignored when the fragment is not attached, since getString and the dialogs need an
		// attached fragment.
		if (!isAdded()) {
			return;
		}

		if (exception instanceof ServerResponseException) {
			final ServerResponseException responseException = (ServerResponseException) exception;
			final int appServerResponseCode = responseException.responseCode;
			Logger.debug(TAG, "Handling app server response code: " + appServerResponseCode);

			// Each listed code has its own handling; any code not listed gets the generic
			// server-error dialog.
			switch (appServerResponseCode) {
				case 904:
					mDialogController.showDialog(true);
					break;


				case 911:
					// Without an error reader nothing is shown. With one, the read result feeds an
					// alert with view-settings and close buttons, tagged REQUEST_SETTINGS_DIALOG.
					if (getErrorMessageReader() != null) {
						getErrorMessageReader()
								.read(responseException, true, context -> {
									AlertDialogInfo dialogInfo = new AlertDialogInfo(context);
									dialogInfo.positiveText = getString(R.string.view_settings);
									dialogInfo.negativeText = getString(R.string.close);
									DialogFinder.create(dialogInfo).show(this, REQUEST_SETTINGS_DIALOG);
								});
					}
					break;

				case 201:
				case 871:
				case 872:

					// For these codes the user goes back to EnterPickupCodeActivity, which gets
					// the pickup code and the response code, and this activity is finished.
					final Bundle args = new Bundle();
					args.putString("pickup_code", new PickupCodeSummary(getActivity().getIntent().getBundleExtra(PICKUP_CODE_SUMMARY))
							.pickupCode);
					args.putInt("responseCode", appServerResponseCode);

					final Intent intent = ActivityUtils
							.createNavigateUpIntent(getContext(), EnterPickupCodeActivity.class,
									args);
					startActivity(intent);
					getActivity().finish();
					break;

				case 50:
					mDialogController.showResponseError(responseException, true);
					break;

				default:
					mDialogController.showServerError(responseException);
					break;
			}
		} else if (exception instanceof ServiceError) {
			mDialogController.showServiceError((ServiceError) exception);
		} else {
			if (getActivity() != null) {
				Toast.makeText(getContext(), R.string.exception_server_error_title, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// If the service is already running when the activity is recreated, binding with a null
		// intent lets this fragment receive that pending reply.
		if (TicketForegroundService.isRunning(getContext())) {
			bindToService(null);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);

		// Both request codes retry the download only on RESULT_OK; all other codes go to the base
		// class.
		switch (requestCode) {
			case NEW_PASSWORD_REQUEST:
			case OFFLINE_SNACKBAR_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					downloadAndShowTicket();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

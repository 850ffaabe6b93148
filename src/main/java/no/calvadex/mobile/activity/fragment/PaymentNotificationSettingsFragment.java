/*
 * Shows a SwitchChoiceMinutes control loaded from PaymentNotificationPreferences, storing days and
 * displaying them as minutes at 1440 per day. Every toggle or value change is saved at once, and
 * then PaymentNotificationRules is asked to show its dialog. Errors from that dialog are shown
 * through DialogController with request code 3030, and the result for that code closes the
 * activity.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PaymentNotificationSettingsActivity;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.data.preferences.PaymentNotificationPreferences;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.network.callback.ResultCallback;
import no.calvadex.mobile.service.payment.PaymentNotificationRules;
import no.calvadex.mobile.view.module.SwitchChoiceMinutes;

/**
 * Lets the user toggle payment notifications and choose how many days in advance they are sent.
 */
public class PaymentNotificationSettingsFragment extends FragmentControllerBase {

	public static final String TAG = "TicketNotificationSettingsFragment";

	private int minutesOnLoad;

	private DialogController mDialogController;

	public static Intent createActivityIntent(Context context) {
		return new Intent(context, PaymentNotificationSettingsActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDialogController = addController(new DialogController(this, getErrorMessageReader()));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.payment_notification_settings_fragment, container, false);

		SwitchChoiceMinutes pickerView = root.findViewById(R.id.minutes_picker);
		// Days are converted to minutes for the control; 3 days becomes 4320 minutes.
		pickerView.setup(PaymentNotificationPreferences.isEnabled(getActivity()), PaymentNotificationPreferences.getDaysBefore(getActivity()) * 1440, new SwitchChoiceMinutes.MinutesListener() {

			@Override
			public void onEnabledChanged(boolean isEnabled) {
				if (getView() != null) {
					PaymentNotificationPreferences.setEnabled(getView().getContext(), isEnabled);
					showPickerDialog();
				}
			}

			@Override
			public void onMinutesChanged(int minutes) {
				if (getActivity() != null) {
					// Integer division drops partial days, so 2000 minutes stores 1 day and
					// anything under 1440 stores 0.
					PaymentNotificationPreferences.setDaysBefore(getActivity(), minutes /1440);
					showPickerDialog();
				}
			}

			private void showPickerDialog() {
				PaymentNotificationRules.showDialog(PaymentNotificationSettingsFragment.this, new ResultCallback() {
					@Override
					public void onError(ServiceError error) {
						// 3030 is the request code that onActivityResult answers by finishing the
						// activity.
						mDialogController.showError(error, 3030);
					}

					@Override
					public <T> void onSuccess() {
						//Do nothing
					}
				});
			}

		});

		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			case 3030:

				if (getActivity() != null) {
					getActivity().finish();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}

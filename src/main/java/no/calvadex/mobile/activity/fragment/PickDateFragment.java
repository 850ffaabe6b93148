/*
 * Lets the user adjust a date and time, starting from a PickDateSetup read from the launching
 * intent. On confirm it returns the chosen instant as epoch milliseconds under TIME with
 * RESULT_OK. The date and time rows open picker dialogs whose results arrive in onActivityResult,
 * and each result changes the shared Calendar currentPickedTime in place and refreshes both rows.
 * Because onCreate rebuilds setup from the intent every time, the picked value is saved in
 * onSaveInstanceState and restored in onCreateView.
 */
package no.calvadex.mobile.activity.fragment;

import static no.calvadex.mobile.util.TimeZones.DATE_TIME_ZONE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.PickDateActivity;
import no.calvadex.mobile.dialog.picker.DatePickerDialogs;
import no.calvadex.mobile.dialog.picker.TimePickerDialogs;
import no.calvadex.mobile.model.PickDateSetup;
import no.calvadex.mobile.model.TimeOffset;
import no.calvadex.mobile.util.CalendarUtils;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * Pick a date and a time to use later
 *
 * Inputs:
 *   Setup
 *   ei: Extra info that is displayed when needed
 *
 * Output: {@link #TIME}, which is a long
 */
public class PickDateFragment extends BaseDateFragment {

	public static final String TAG = "PickDateFragment";
	private static final String EXTRA_INFO = "ei";
	public static final String TIME = "time";

	private PickDateSetup setup;
	/**
	 * Refers to the setup's own Calendar object, so every edit also changes setup.time.
	 */
	private Calendar currentPickedTime;

	public static Intent createActivityIntent(Context context, PickDateSetup setup, String extraInfo) {
		Intent intent = new Intent(context, PickDateActivity.class);
		// The setup travels as a Bundle and is rebuilt in onCreate.
		intent.putExtra(PickDateSetup.getExtraKey(), setup.toBundle());

		// An empty extra info is never stored, so the info line stays hidden unless real text was
		// given.
		if (!TextUtils.isEmpty(extraInfo)) {
			intent.putExtra(EXTRA_INFO, extraInfo);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects the intent to carry extras holding the setup bundle.
		setup = new PickDateSetup(getActivity().getIntent().getExtras().getBundle(PickDateSetup.getExtraKey()));
		currentPickedTime = setup.time;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(TIME, currentPickedTime.getTimeInMillis());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle extras = getActivity().getIntent().getExtras();

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pick_date_fragment, container, false);
		((ClickableRow) rootView.findViewById(R.id.date_pnl)).setTitle(setup.dateLabel);
		((ClickableRow) rootView.findViewById(R.id.time_pnl)).setTitle(setup.timeLabel);
		((TextView) rootView.findViewById(R.id.infoTxt)).setText(setup.infoText);
		((Button) rootView.findViewById(R.id.confirmBtn)).setText(setup.confirmText);

		if (extras != null && extras.containsKey(EXTRA_INFO)) {
			TextView extraInfoTxt = rootView.findViewById(R.id.extraInfoTxt);
			extraInfoTxt.setText(extras.getString(EXTRA_INFO));
			extraInfoTxt.setVisibility(View.VISIBLE);
		}

		// After recreation the saved instant replaces the setup's starting time.
		if (savedInstanceState != null && savedInstanceState.containsKey(TIME)) {
			currentPickedTime.setTimeInMillis(savedInstanceState.getLong(TIME));
		}

		updateDateTimeViews(rootView);

		rootView.findViewById(R.id.date_pnl).setOnClickListener(v -> {
			DatePickerDialogs.create(currentPickedTime, setup.timeOffset, getContext()).show(this);
		});

		rootView.findViewById(R.id.time_pnl).setOnClickListener(v -> {
			TimePickerDialogs.create(currentPickedTime, setup.timeOffset, getContext()).show(this);
		});

		rootView.findViewById(R.id.confirmBtn).setOnClickListener(v -> {
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(TIME, currentPickedTime.getTimeInMillis()));
			getActivity().finish();
		});

		return rootView;
	}

	private void updateDateTimeViews(View rootView) {
		ClickableRow datePnl = rootView.findViewById(R.id.date_pnl);
		datePnl.setValue(CalendarUtils.formatDate(currentPickedTime, getActivity()));

		ClickableRow timePnl = rootView.findViewById(R.id.time_pnl);
		timePnl.setValue(CalendarUtils.formatTime(currentPickedTime, getActivity()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.log(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);

		switch (requestCode) {

			case DatePickerDialogs.REQUEST_CODE:
				onPickStartDateDialogResult(resultCode, data);
				break;

			case TimePickerDialogs.REQUEST_CODE:
				onPickStartTimeDialog(resultCode, data);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	protected void onPickStartDateDialogResult(int resultCode, Intent data) {
		// All three date extras must be present, otherwise the result is ignored.
		if (resultCode == Activity.RESULT_OK && data.hasExtra("ry")
				&& data.hasExtra("rm") && data.hasExtra("rd")) {

			int year = data.getIntExtra("ry", 0);
			int month = data.getIntExtra("rm", 0);
			int day = data.getIntExtra("rd", 0);

			// The fields are set while the calendar is in DATE_TIME_ZONE and then switched back to
			// the default zone; the month is zero-based, as with Calendar.set.
			CalendarUtils.setTimeZone(currentPickedTime, DATE_TIME_ZONE);
			currentPickedTime.set(year, month, day);
			CalendarUtils.setTimeZone(currentPickedTime, TimeZone.getDefault());
			// The picked date then passes through setup.timeOffset anchored AFTER, and only the
			// resulting millis are copied back into the same calendar.
			currentPickedTime.setTimeInMillis(setup.timeOffset.apply(TimeOffset.Anchor.AFTER, currentPickedTime).getTimeInMillis());

			updateDateTimeViews(getView());
		}
	}

	private void onPickStartTimeDialog(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data.hasExtra("rhod")
				&& data.hasExtra("rm")) {

			int hour = data.getIntExtra("rhod", 0);
			int minute = data.getIntExtra("rm", 0);

			// Hour and minute are applied in DATE_TIME_ZONE the same way as the date, but no time
			// offset is applied here.
			CalendarUtils.setTimeZone(currentPickedTime, DATE_TIME_ZONE);
			currentPickedTime.set(Calendar.HOUR_OF_DAY, hour);
			currentPickedTime.set(Calendar.MINUTE, minute);
			CalendarUtils.setTimeZone(currentPickedTime, TimeZone.getDefault());

			updateDateTimeViews(getView());
		}
	}
}

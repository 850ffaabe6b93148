package no.calvadex.mobile.dialog.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import no.calvadex.mobile.dialog.ResultDialog;
import no.calvadex.mobile.model.TimeOffset;

/**
 * Time picker starting at the given time (24-hour clock when the device uses one). Answers
 * request 3016 with RESULT_OK and int extras "rhod" (hour of day) and "rm" (minute).
 */
public class TimePickerDialogs extends ResultDialog {

    public static final int REQUEST_CODE = 3016;

    /** The offset is not needed to show the time; the caller applies it. */
    public static TimePickerDialogs create(Calendar current, TimeOffset offset, Context context) {
        TimePickerDialogs dialog = new TimePickerDialogs();
        Bundle args = new Bundle();
        args.putInt("h", current.get(Calendar.HOUR_OF_DAY));
        args.putInt("min", current.get(Calendar.MINUTE));
        args.putBoolean("24h", DateFormat.is24HourFormat(context));
        dialog.setArguments(args);
        return dialog;
    }

    public void show(Fragment target) {
        showForResult(target, REQUEST_CODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new TimePickerDialog(requireContext(), (view, hour, minute) ->
                sendResult(Activity.RESULT_OK, new Intent().putExtra("rhod", hour).putExtra("rm", minute)),
                args.getInt("h"), args.getInt("min"), args.getBoolean("24h"));
    }
}

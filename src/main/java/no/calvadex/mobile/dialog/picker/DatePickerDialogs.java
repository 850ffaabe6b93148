package no.calvadex.mobile.dialog.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import no.calvadex.mobile.dialog.ResultDialog;
import no.calvadex.mobile.model.TimeOffset;

/**
 * Date picker starting at the given time. Answers request 3015 with RESULT_OK and int extras
 * "ry" (year), "rm" (month, 0-based as in Calendar) and "rd" (day of month).
 */
public class DatePickerDialogs extends ResultDialog {

    public static final int REQUEST_CODE = 3015;

    /** The offset and context are not needed to show the date; the caller applies the offset. */
    public static DatePickerDialogs create(Calendar current, TimeOffset offset, Context context) {
        DatePickerDialogs dialog = new DatePickerDialogs();
        Bundle args = new Bundle();
        args.putInt("y", current.get(Calendar.YEAR));
        args.putInt("m", current.get(Calendar.MONTH));
        args.putInt("d", current.get(Calendar.DAY_OF_MONTH));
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
        return new DatePickerDialog(requireContext(), (view, year, month, day) ->
                sendResult(Activity.RESULT_OK, new Intent().putExtra("ry", year).putExtra("rm", month).putExtra("rd", day)),
                args.getInt("y"), args.getInt("m"), args.getInt("d"));
    }
}

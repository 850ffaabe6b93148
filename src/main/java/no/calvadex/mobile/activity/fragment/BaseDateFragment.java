package no.calvadex.mobile.activity.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Base of the date and time pickers: the start-date dialog's answer arrives at
 * onPickStartDateDialogResult.
 */
public abstract class BaseDateFragment extends Fragment {
    protected void onPickStartDateDialogResult(int resultCode, Intent data) {
    }
}

/*
 * Reads the SIM country from TelephonyManager and passes it straight back to the fragment's
 * onActivityResult within the same call, with no dialog or network step.
 */
package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.model.DeviceStore;

/**
 * Finds the SIM's country for phone registration and reports it to the fragment's
 * onActivityResult under 4061, with the country bundle under "PCC".
 */
public class PhoneController {
    private final Fragment fragment;

    public PhoneController(Fragment fragment, DialogController dialogController,
                           OfflineSnackbarController snackbarController, DeviceStore deviceStore) {
        this.fragment = fragment;
    }

    public void start() {
        Context context = fragment.requireContext();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service or a SIM country, the code is sent as an empty string rather
        // than left out.
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        Bundle pcc = new Bundle();
        // Upper-cased, e.g. a SIM reporting "no" gives "NO".
        pcc.putString("countryCode", country == null ? "" : country.toUpperCase());
        fragment.onActivityResult(4061, Activity.RESULT_OK, new Intent().putExtra("PCC", pcc));
    }
}

/*
 * Builds a single-choice alert from the names of the alternatives returned by routes(), with its
 * selectedIndex pre-checked. A tap passes the tapped position to onPicked and closes the dialog at
 * once, with no confirm button.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.model.RouteAlternative;
import no.calvadex.mobile.model.Routes;

/**
 * Dialog listing the route alternatives of a screen's routes; the subclass passes on the picked index.
 */
abstract class RouteAlternativesDialog extends DialogFragment {

    abstract Routes routes();

    abstract void onPicked(int index);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Positions in names match positions in alternatives, so the index handed to onPicked
        // points straight into alternatives; for example, tapping the third name passes 2.
        RouteAlternative[] alternatives = routes().alternatives;
        String[] names = new String[alternatives.length];
        for (int i = 0; i < alternatives.length; i++) {
            names[i] = alternatives[i].getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(names, routes().selectedIndex, (d, which) -> {
                    onPicked(which);
                    dismiss();
                })
                .create();
    }
}

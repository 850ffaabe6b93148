package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.model.RouteAlternative;

/**
 * Dialog listing the route alternatives of the screen's routes; the picked index goes to onRouteOptionChanged.
 */
public class PickRouteDialogCallback extends DialogFragment {
    private final TicketMachineSingleJourneyFragment fragment;

    public PickRouteDialogCallback(TicketMachineSingleJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RouteAlternative[] alternatives = fragment.routes.alternatives;
        String[] names = new String[alternatives.length];
        for (int i = 0; i < alternatives.length; i++) {
            names[i] = alternatives[i].getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(names, fragment.routes.selectedIndex, (d, which) -> {
                    fragment.onRouteOptionChanged(which);
                    dismiss();
                })
                .create();
    }
}

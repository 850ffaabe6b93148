/*
 * Offers the traveller types in TYPE_IDS as a plain item list and passes the one tapped straight
 * to the route fragment through onTravelersChanged.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.calvadex.mobile.activity.helper.TravelerTypes;
import no.calvadex.mobile.model.TravelerType;

/**
 * Dialog of the season ticket route step: choose the traveller type (adult or child).
 */
public class ChooseTravelerDialogListener extends DialogFragment {
    /**
     * The order of this array is the order of the rows shown.
     */
    private static final int[] TYPE_IDS = {TravelerTypes.ADULT.id, TravelerTypes.CHILD.id};
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public ChooseTravelerDialogListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // types is filled in step with names, so the tapped position which selects the matching
        // TravelerType; for example, tapping the second row gives the CHILD type.
        final TravelerType[] types = new TravelerType[TYPE_IDS.length];
        String[] names = new String[TYPE_IDS.length];
        for (int i = 0; i < TYPE_IDS.length; i++) {
            types[i] = TravelerTypes.find(TYPE_IDS[i]);
            names[i] = getString(types[i].nameRes);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> fragment.onTravelersChanged(types[which]))
                .create();
    }
}

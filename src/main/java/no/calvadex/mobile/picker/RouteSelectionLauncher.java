/*
 * Shows the route alternatives as a single-choice dialog. forRoutes packs the routes into the
 * fragment arguments. onCreateDialog rebuilds them, lists each alternative's name and checks the
 * selected index. A tap returns that position and closes the dialog. Call forRoutes before
 * startForResult so the arguments exist when the dialog is created.
 */
package no.calvadex.mobile.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import no.calvadex.mobile.R;
import no.calvadex.mobile.dialog.ResultDialog;
import no.calvadex.mobile.model.Routes;

/**
 * Lets the user pick one of the route alternatives (via which zone). Answers RESULT_OK with the
 * picked position as int extra "pickedIndex".
 */
public class RouteSelectionLauncher extends ResultDialog {

    public static RouteSelectionLauncher forRoutes(Routes routes) {
        RouteSelectionLauncher launcher = new RouteSelectionLauncher();
        Bundle args = new Bundle();
        args.putBundle("routes", routes.toBundle());
        launcher.setArguments(args);
        return launcher;
    }

    public void startForResult(androidx.fragment.app.Fragment target, int requestCode) {
        showForResult(target, requestCode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The routes are read back from the arguments rather than kept in a field, so the list can
        // be rebuilt from the same data when the dialog is recreated.
        Routes routes = new Routes(requireArguments().getBundle("routes"));
        String[] names = new String[routes.alternatives.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.alternatives[i].getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dlg_pick_route)
                .setSingleChoiceItems(names, routes.selectedIndex, (d, which) -> {
                    // which is the tapped row's position in names; names was filled in the order
                    // of routes.alternatives, so it indexes that array directly.
                    sendResult(Activity.RESULT_OK, new Intent().putExtra("pickedIndex", which));
                    d.dismiss();
                })
                .create();
    }
}

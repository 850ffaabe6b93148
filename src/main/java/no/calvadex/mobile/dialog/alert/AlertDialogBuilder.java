/*
 * Collects an AlertDialogInfo and an optional return bundle, then shows an AlertDialogFragment for
 * a target fragment and request code.
 */
package no.calvadex.mobile.dialog.alert;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Builds and shows an AlertDialogFragment from an AlertDialogInfo. The bundle given with
 * setReturnPackage/setArguments comes back in the result intent as "returnPackage".
 */
public class AlertDialogBuilder {

    private final AlertDialogInfo info;
    private Bundle returnPackage;

    private AlertDialogBuilder(AlertDialogInfo info) {
        this.info = info;
    }

    public static AlertDialogBuilder create(AlertDialogInfo info) {
        return new AlertDialogBuilder(info);
    }

    public static AlertDialogBuilder fromInfo(AlertDialogInfo info) {
        return new AlertDialogBuilder(info);
    }

    public AlertDialogBuilder setReturnPackage(Bundle returnPackage) {
        this.returnPackage = returnPackage;
        return this;
    }

    public AlertDialogBuilder setArguments(Bundle arguments) {
        // Does the same as setReturnPackage and does not touch any fragment arguments.
        return setReturnPackage(arguments);
    }

    public void show(Fragment target, int requestCode) {
        // Button labels follow AlertDialogInfo's first-set rule. A null negative leaves out the
        // second button, and a null positive falls back to OK.
        AlertDialogFragment.newInstance(info.title, info.message, info.positive(), info.negative(), returnPackage)
                .showForResult(target, requestCode);
    }
}

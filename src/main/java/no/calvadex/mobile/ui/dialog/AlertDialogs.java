package no.calvadex.mobile.ui.dialog;

import android.content.Intent;

import no.calvadex.mobile.R;
import no.calvadex.mobile.dialog.PasswordDialog;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.model.Authentication;

/**
 * Password dialog of "restore from instance name": the password comes back as the Parcelable
 * Authentication extra "p"; the "missing password" button answers result 10.
 */
public class AlertDialogs extends PasswordDialog {

    public static final Companion Companion = new Companion();

    @Override
    protected void putPassword(Intent result, String password) {
        result.putExtra("p", new Authentication(password));
    }

    /** Kotlin-style factory holder. */
    public static final class Companion {

        private Companion() {
        }

        public AlertDialogs create(AlertDialogInfo info, boolean cancelable) {
            AlertDialogs dialog = fill(new AlertDialogs(), cancelable, info.title, info.message,
                    info.positive(), info.negative(), null);
            dialog.requireArguments().putInt("linkRes", R.string.missing_password_restore_link);
            return dialog;
        }
    }
}

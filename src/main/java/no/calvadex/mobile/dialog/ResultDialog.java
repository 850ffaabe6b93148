package no.calvadex.mobile.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs: shown for a fragment with a request code, the answer goes back to
 * that fragment's onActivityResult. Each dialog class is found again by its class-name tag.
 */
public abstract class ResultDialog extends DialogFragment {

    /** Set once an answer has been delivered, so a dismiss afterwards sends nothing more. */
    private boolean answered;

    public void showForResult(Fragment target, int requestCode) {
        setTargetFragment(target, requestCode);
        show(target.getParentFragmentManager(), getClass().getName());
    }

    public void show(Fragment target, int requestCode) {
        showForResult(target, requestCode);
    }

    public void showFor(Fragment target, int requestCode) {
        showForResult(target, requestCode);
    }

    /** The shown dialog of the given class in this manager, or null. */
    protected static <T extends ResultDialog> T find(FragmentManager fm, Class<T> type) {
        Fragment f = fm == null ? null : fm.findFragmentByTag(type.getName());
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** Delivers the answer to the target fragment (once). */
    protected void sendResult(int resultCode, Intent data) {
        if (answered) {
            return;
        }
        answered = true;
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data == null ? new Intent() : data);
        }
    }

    /** Stops any later answer, e.g. when the caller no longer waits for one. */
    protected void suppressResult() {
        answered = true;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED, null);
    }
}

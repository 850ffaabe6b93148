package no.calvadex.mobile.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Password dialog of the restore screen: the password comes back as Bundle extra "p" with the
 * String "password" (read by model.PasswordResult). cancelRequest() drops the answer when the
 * screen stops waiting for it.
 */
public class ProgressDialog extends PasswordDialog {

    public static ProgressDialog newInstance(boolean cancelable, DialogBuilder texts, String linkText) {
        return fill(new ProgressDialog(), cancelable, texts.title, texts.message,
                texts.positiveButtonText, texts.negativeButtonText, linkText);
    }

    public static ProgressDialog find(FragmentManager fm) {
        return find(fm, ProgressDialog.class);
    }

    public void cancelRequest() {
        suppressResult();
    }

    @Override
    protected void putPassword(Intent result, String password) {
        Bundle b = new Bundle();
        b.putString("password", password);
        result.putExtra("p", b);
    }
}

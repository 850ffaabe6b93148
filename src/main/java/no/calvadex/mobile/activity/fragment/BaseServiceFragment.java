package no.calvadex.mobile.activity.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;

import no.calvadex.mobile.error.ErrorException;
import no.calvadex.mobile.error.RequestException;

/**
 * Older screen that talks to a service: service replies arrive through serviceHandler, errors are
 * shown with errorHandler or the show methods.
 */
public abstract class BaseServiceFragment extends MessageFragment {
    protected final Handler serviceHandler = messageHandler;
    protected final ErrorDialogHelper errorHandler = new ErrorDialogHelper(this);

    /** Keeps a helper for the life of the screen and hands it back. */
    public Object addHelper(Object helper) {
        return keepHelper(helper);
    }

    /** Kept messages, by code, handed over once the screen is resumed. */
    protected void restoreState(LinkedHashMap messageBuffer) {
    }

    @Override
    final void replay(LinkedHashMap messages) {
        restoreState(messages);
    }

    /** A service message aimed at a second listener of this screen. */
    public void onServiceMessage(int what, Message message) {
    }

    public void showServerError(RequestException error, Object unused, String details) {
        ErrorDialogHelper.show(this, error, details, true, null);
    }

    public void showErrorException(ErrorException error) {
        ErrorDialogHelper.show(this, error, null, true, null);
    }
}

package no.calvadex.mobile.activity.fragment;

import android.os.Handler;

import java.util.LinkedHashMap;

/**
 * Older screen about a product (price, purchase, download): service replies arrive through
 * serviceBinder; kept product errors are handed to onProductError once the screen is resumed.
 */
public abstract class BaseProductFragment extends MessageFragment {
    protected final Handler serviceBinder = messageHandler;
    protected final ErrorDialogHelper dialogHelper = new ErrorDialogHelper(this);

    /** Keeps a controller for the life of the screen and hands it back. */
    public Object registerController(Object controller) {
        return keepHelper(controller);
    }

    /** Kept messages (product errors), by code. */
    protected void onProductError(LinkedHashMap data) {
    }

    @Override
    final void replay(LinkedHashMap messages) {
        onProductError(messages);
    }

    public void showServiceError(Exception error, Object unused, String details) {
        ErrorDialogHelper.show(this, error, details, true, null);
    }
}

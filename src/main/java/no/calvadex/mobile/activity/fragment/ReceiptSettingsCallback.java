/*
 * Takes the receipt settings result from the background request started by
 * EmailRegistrationFragment and writes the selected receipt option into that fragment's receipt
 * info line. The context, fragment and both controllers go to the base class.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.network.request.callback.CacheRequestCallbackBase;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.model.cache.CacheData;
import no.calvadex.mobile.model.cache.data.receipt.ReceiptSettingsData;

public final class ReceiptSettingsCallback extends CacheRequestCallbackBase
{
    /**
     * Kept so the fragment's view and strings can be reached when the result arrives.
     */
    final EmailRegistrationFragment capturedFragment;
    final Context capturedContext;

    ReceiptSettingsCallback(Context context, EmailRegistrationFragment fragment, DialogController dialogController, OfflineSnackbarController snackbarController)
    {
        super(context, fragment, dialogController, snackbarController);
        this.capturedContext = context;
        this.capturedFragment = fragment;
    }

    @Override
    public void onCacheLoaded(Object result) {
        CacheData data = (CacheData) result;

        // A result that is not ReceiptSettingsData is ignored and the view stays as it was.
        ReceiptSettingsData rData = data instanceof ReceiptSettingsData ? (ReceiptSettingsData) data : null;
        if (rData == null) {
            return;
        }
        // Acts only when the selected-or-default index lies inside the alternatives array, so the
        // lookup in the last branch stays in range; otherwise the view is left unchanged.
        if (rData.getSelectedOrDefaultIndex() < rData.getReceiptAlternatives().length) {
            TextView info = capturedFragment.getView().findViewById(R.id.receipt_info);
            // A "none" selection hides the line, the value "All" gets a fixed text, and any other
            // selection inserts its alternative lowercased with the Norwegian locale, so an
            // alternative "Monthly" appears as "monthly".
            if (rData.getSelectedReceipt().isNone()) {
                info.setVisibility(View.GONE);
            }
            else if (rData.getSelectedReceipt().value.equals("All")) {
                info.setText(capturedFragment.getString(R.string.receipt_settings_all));
                info.setVisibility(View.VISIBLE);
            }
            else {
                info.setText(capturedFragment.getString(R.string.receipt_settings_are, rData.getReceiptAlternatives()[rData.getSelectedOrDefaultIndex()].toLowerCase(DrawableUtils.NORWEGIAN_LOCALE)));
                info.setVisibility(View.VISIBLE);
            }
        }
    }
}

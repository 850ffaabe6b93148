package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedHashMap;

import no.calvadex.mobile.R;
import no.calvadex.mobile.dialog.DialogBuilder;
import no.calvadex.mobile.model.stop.StopOrZone;
import no.calvadex.mobile.util.DialogCallback;

/**
 * Ticket machine step (stops, zones, travellers): messages sent to handler reach handleMessage;
 * unhandled ones are kept and replayed through the screen's hook once it is resumed (code 8
 * finishes the screen in the subclasses). Also reads picked stops and formats zone names.
 */
public abstract class BaseTicketMachineFragment extends MessageFragment {
    /** Extra under which stop pickers return the picked stop as a bundle. */
    static final String PICKED_STOP = "StopOrZone";

    protected final Handler handler = messageHandler;

    @Override
    protected FragmentPresenter createPresenter() {
        return createHelper();
    }

    protected FragmentPresenter createHelper() {
        return new FragmentPresenter(this);
    }

    @Override
    final void replay(LinkedHashMap messages) {
        restoreState(messages);
        handleResults(messages);
        handleQueuedMessages(messages);
        handleResultCodes(messages);
        handleErrors(messages);
    }

    protected void restoreState(LinkedHashMap messages) {
    }

    protected void handleResults(LinkedHashMap messages) {
    }

    protected void handleQueuedMessages(LinkedHashMap messages) {
    }

    protected void handleResultCodes(LinkedHashMap messages) {
    }

    protected void handleErrors(LinkedHashMap messages) {
    }

    /** A message with a result code from a second source (dialogs) of this screen. */
    public void onSecondaryMessage(int resultCode, Message msg) {
    }

    /** The stop a stop picker returned, or null. */
    protected StopOrZone getPickedStop(Intent data) {
        Bundle bundle = data != null ? data.getBundleExtra(PICKED_STOP) : null;
        return bundle != null ? StopOrZone.fromBundle(bundle) : null;
    }

    protected StopOrZone stopFromIntent(Intent data) {
        return getPickedStop(data);
    }

    protected StopOrZone stopFromResult(Intent data) {
        return getPickedStop(data);
    }

    protected StopOrZone processPickedStop(Intent data) {
        return getPickedStop(data);
    }

    /** A zone's display text: "Zone X" when labelled, else the bare name. */
    protected CharSequence getZoneName(String zone, boolean labelled) {
        if (TextUtils.isEmpty(zone)) {
            return "";
        }
        return labelled ? getString(R.string.zone, zone) : zone;
    }

    protected CharSequence formatZones(String zone, boolean labelled) {
        return getZoneName(zone, labelled);
    }

    protected CharSequence formatStop(String zone, boolean labelled) {
        return getZoneName(zone, labelled);
    }

    protected void showValidationError() {
        Toast.makeText(getActivity(), R.string.invalid_selection, Toast.LENGTH_LONG).show();
    }

    /** Shows the builder's dialog; the buttons report to DialogCallback when implemented. */
    protected void showDialog(final int id, DialogBuilder builder, boolean cancelable, Bundle returnPackage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(cancelable);
        String positive = builder.positiveButtonText != null ? builder.positiveButtonText : builder.buttonText;
        dialog.setPositiveButton(positive != null ? positive : getString(R.string.ok), (d, w) -> {
            if (this instanceof DialogCallback) {
                ((DialogCallback) this).onDialogPositiveButton(id);
            }
        });
        if (builder.negativeButtonText != null) {
            dialog.setNegativeButton(builder.negativeButtonText, (d, w) -> {
                if (this instanceof DialogCallback) {
                    ((DialogCallback) this).onDialogNegativeButton(id);
                }
            });
        }
        dialog.show();
    }
}

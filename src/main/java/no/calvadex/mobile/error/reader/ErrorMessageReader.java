package no.calvadex.mobile.error.reader;

import android.content.Context;
import android.text.TextUtils;

import no.calvadex.mobile.R;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.exception.ServerResponseException;
import no.calvadex.mobile.util.DialogMessage;

/**
 * Turns an error into the title and text a dialog shows, and hands that to a callback. With
 * {@code useServerText} the server's own message is the text when it has one; otherwise the
 * general server error text is used.
 */
public class ErrorMessageReader {

    /** Receives what was read. */
    public interface Callback<T> {
        void onRead(T value);
    }

    private final Context context;

    public ErrorMessageReader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void read(ServerResponseException error, boolean useServerText, Callback<Context> callback) {
        callback.onRead(context);
    }

    public void showError(ServiceError error, boolean useServerText, Callback<AlertDialogInfo> callback) {
        callback.onRead(new AlertDialogInfo(message(error, useServerText)));
    }

    public void readError(ServiceError error, boolean useServerText, Callback<AlertDialogInfo> callback) {
        callback.onRead(new AlertDialogInfo(message(error, useServerText)));
    }

    public void showErrorMessage(ServerResponseException error, boolean useServerText, Callback<DialogMessage> callback) {
        callback.onRead(message(error, useServerText));
    }

    private DialogMessage message(ServiceError error, boolean useServerText) {
        String text = useServerText && error != null && !TextUtils.isEmpty(error.getMessage())
                ? error.getMessage() : context.getString(R.string.exception_server_error);
        return new DialogMessage(context.getString(R.string.exception_server_error_title), text);
    }
}

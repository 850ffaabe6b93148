package no.calvadex.mobile.dialog.alert;

import android.content.Context;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.DialogMessage;

/**
 * Texts of an alert dialog. The button labels are set by callers under three names
 * (positiveText, positiveButton, positiveButtonText and the negative ones); the first one set wins.
 */
public class AlertDialogInfo {

    public String title;
    public String message;
    /** The message under the name some callers read it by; set together with message. */
    public String text;
    public String positiveText;
    public String negativeText;
    public String positiveButton;
    public String negativeButton;
    public String positiveButtonText;
    public String negativeButtonText;

    public AlertDialogInfo() {
    }

    public AlertDialogInfo(DialogMessage message) {
        this.title = message.title;
        setMessage(message.message);
    }

    /** The general server error title and text. */
    public AlertDialogInfo(Context context) {
        this.title = context.getString(R.string.exception_server_error_title);
        setMessage(context.getString(R.string.exception_server_error));
    }

    public AlertDialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogInfo setMessage(String message) {
        this.message = message;
        this.text = message;
        return this;
    }

    public String positive() {
        return first(positiveText, positiveButton, positiveButtonText);
    }

    public String negative() {
        return first(negativeText, negativeButton, negativeButtonText);
    }

    private static String first(String a, String b, String c) {
        return a != null ? a : b != null ? b : c;
    }
}

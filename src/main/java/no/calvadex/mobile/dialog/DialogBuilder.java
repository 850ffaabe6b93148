package no.calvadex.mobile.dialog;

/**
 * Texts of a simple dialog: title, message and button labels (positive/negative, or a single
 * button for information dialogs).
 */
public class DialogBuilder {

    public String title;
    public String message;
    public String positiveButtonText;
    public String negativeButtonText;
    /** The single button of an information dialog. */
    public String buttonText;

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }
}

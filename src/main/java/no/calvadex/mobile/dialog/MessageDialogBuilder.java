package no.calvadex.mobile.dialog;

/**
 * Texts of a message dialog with a close button and a "do not show again" box
 * (see dialog.fragment.MessageDialogFragment).
 */
public class MessageDialogBuilder {

    public String title;
    public String message;
    public String closeButtonText;

    public MessageDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }
}

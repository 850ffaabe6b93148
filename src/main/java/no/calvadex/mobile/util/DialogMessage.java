package no.calvadex.mobile.util;

/**
 * The title and text of a message shown in a dialog.
 */
public class DialogMessage {
    public final String title;
    public final String message;

    public DialogMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}

package no.calvadex.mobile.util;

import android.os.Message;

/**
 * Receives the messages a screen's handler or bound service passes on.
 */
public interface MessageReceiver {
    void handleMessage(Message message);
}

package no.calvadex.mobile.util;

import android.os.Message;

/**
 * Receives the messages of a ticket restore/reload (progress, results) as they arrive.
 */
public interface RestoreListener {
    void handleMessage(Message message);
}

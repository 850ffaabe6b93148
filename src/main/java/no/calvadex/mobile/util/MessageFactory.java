package no.calvadex.mobile.util;

import android.os.Message;

/**
 * Builds a handler message from its code (as {@link MessageUtils#obtain}).
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    public static Message obtain(int what) {
        return MessageUtils.obtain(what);
    }
}

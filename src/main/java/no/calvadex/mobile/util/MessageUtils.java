package no.calvadex.mobile.util;

import android.os.Bundle;
import android.os.Message;

/**
 * Building handler messages and copying them into a Bundle.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static Message obtain(int what) {
        return Message.obtain(null, what);
    }

    /** what, arg1, arg2 and the message's data bundle (under "data"). */
    public static Bundle toBundle(Message message) {
        Bundle bundle = new Bundle();
        bundle.putInt("what", message.what);
        bundle.putInt("arg1", message.arg1);
        bundle.putInt("arg2", message.arg2);
        bundle.putBundle("data", message.peekData());
        return bundle;
    }
}

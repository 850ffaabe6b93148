package no.calvadex.mobile.activity.fragment;

import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

/**
 * Keeps the messages a screen receives, by message code, until the screen is resumed and can
 * handle them; the latest message per code wins.
 */
public class FragmentPresenter {
    final Fragment fragment;
    private final LinkedHashMap<Integer, Message> messages = new LinkedHashMap<>();

    public FragmentPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    void queue(Message message) {
        messages.remove(message.what);
        messages.put(message.what, Message.obtain(message));
    }

    LinkedHashMap<Integer, Message> drain() {
        LinkedHashMap<Integer, Message> drained = new LinkedHashMap<>(messages);
        messages.clear();
        return drained;
    }
}

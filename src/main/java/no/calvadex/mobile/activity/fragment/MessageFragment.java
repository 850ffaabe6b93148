package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Common root of the older screens: messages from services, loaders and dialogs arrive through
 * a Handler at handleMessage; the ones a screen does not handle itself are kept by its
 * FragmentPresenter and handed to the screen's replay hook, by code, once it is resumed.
 */
abstract class MessageFragment extends Fragment {
    final List<Object> helpers = new ArrayList<>();
    final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageFragment.this.handleMessage(msg);
        }
    };
    FragmentPresenter presenter;

    Object keepHelper(Object helper) {
        helpers.add(helper);
        return helper;
    }

    protected FragmentPresenter createPresenter() {
        return new FragmentPresenter(this);
    }

    public int getFragmentId() {
        return getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        replayQueued();
    }

    @Override
    public void onDestroy() {
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Keeps the message for the replay hook, which runs now if the screen is resumed. */
    public void handleMessage(Message msg) {
        if (presenter == null) {
            return;
        }
        presenter.queue(msg);
        if (isResumed()) {
            replayQueued();
        }
    }

    private void replayQueued() {
        if (presenter != null) {
            LinkedHashMap<Integer, Message> messages = presenter.drain();
            if (!messages.isEmpty()) {
                replay(messages);
            }
        }
    }

    /** Hands the kept messages (code to Message) to the screen. */
    abstract void replay(LinkedHashMap messages);
}

package no.calvadex.mobile.activity.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the splash screen's messages (its own delayed start, database upgrade replies) to it on
 * the main thread.
 */
public class SplashHandler extends Handler {
    private final SplashFragment fragment;

    public SplashHandler(SplashFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.isAdded()) {
            fragment.handleMessage(msg);
        }
    }
}

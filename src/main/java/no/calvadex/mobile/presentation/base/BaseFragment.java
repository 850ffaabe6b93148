package no.calvadex.mobile.presentation.base;

import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain base of simple screens: keeps the helpers and presenters a screen adds in onCreate, and
 * receives results (a code and its message) from them through handleResult.
 */
public abstract class BaseFragment extends Fragment {
    private final List<Object> helpers = new ArrayList<>();

    /** Keeps a helper for the life of the screen and hands it back. */
    public Object addHelper(Object helper) {
        helpers.add(helper);
        return helper;
    }

    /** Same as addHelper, for presenters. */
    public Object attachPresenter(Object presenter) {
        return addHelper(presenter);
    }

    /** A result code, with its message, from a helper or dialog of this screen. */
    public void handleResult(int message, Message data) {
    }
}

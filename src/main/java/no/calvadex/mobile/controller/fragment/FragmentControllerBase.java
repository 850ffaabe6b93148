package no.calvadex.mobile.controller.fragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.error.reader.ErrorMessageReader;

/**
 * Base of the newer screens: a fragment that owns a list of small controllers (dialogs, offline
 * snackbar, offline page, ...) added in onCreate, plus shared helpers for them.
 */
public abstract class FragmentControllerBase extends Fragment {
    private final List<Object> controllers = new ArrayList<>();
    private ErrorMessageReader errorMessageReader;
    private FragmentSnackbar fragmentSnackbar;
    private LoaderRunner manager;

    /** Keeps the controller for the life of the fragment and hands it back. */
    public <T> T addController(T controller) {
        controllers.add(controller);
        return controller;
    }

    /** Turns errors into texts for dialogs; null while the fragment is not attached. */
    public ErrorMessageReader getErrorMessageReader() {
        if (errorMessageReader == null && getContext() != null) {
            errorMessageReader = new ErrorMessageReader(getContext());
        }
        return errorMessageReader;
    }

    /** Shows snackbars on this fragment's view. */
    public FragmentSnackbar getFragmentSnackbar() {
        if (fragmentSnackbar == null) {
            fragmentSnackbar = new FragmentSnackbar(this);
        }
        return fragmentSnackbar;
    }

    /** Starts this fragment's loaders and requests. */
    public LoaderRunner getManager() {
        if (manager == null) {
            manager = new LoaderRunner(this);
        }
        return manager;
    }
}

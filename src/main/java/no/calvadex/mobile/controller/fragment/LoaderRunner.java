/*
 * Looks up the fragment's LoaderManager on each call rather than caching it, so loader ids are
 * scoped to that fragment.
 */
package no.calvadex.mobile.controller.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

/**
 * Runs a fragment's loaders: initLoader keeps a running or finished loader, execute starts anew.
 */
public class LoaderRunner {
    private final Fragment fragment;

    public LoaderRunner(Fragment fragment) {
        this.fragment = fragment;
    }

    public <D> void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        LoaderManager.getInstance(fragment).initLoader(id, args, callbacks);
    }

    /**
     * restartLoader discards any loader under the same id, so the callbacks receive only the new
     * run's data.
     */
    public <D> void execute(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        LoaderManager.getInstance(fragment).restartLoader(id, args, callbacks);
    }
}

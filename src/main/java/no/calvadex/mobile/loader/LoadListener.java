package no.calvadex.mobile.loader;

/**
 * Receives what a loader loaded, on the main thread; null when the load failed.
 */
public interface LoadListener<T> {
    void onLoaded(T result);
}

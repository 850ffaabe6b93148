package no.calvadex.mobile.network.request.callback;

import android.content.Context;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.exception.AppServerException;

/**
 * Receives the stages of one background request on the main thread: {@link #onStart()}, then
 * {@link #onSuccess} or {@link #onError} / {@link #onSystemException} (server codes 904, 50
 * and 1009) or {@link #onOffline()} (no network), then {@link #onFinish()}.
 * Run by {@link no.calvadex.mobile.task.cache.AsyncRunner}.
 */
public abstract class CacheCallback<T> {

    private final Context appContext;

    public CacheCallback(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /** The application context the request runs with; null if none was given. */
    public final Context requestContext() {
        return appContext;
    }

    public void onStart() {
    }

    public void onSuccess(T data) {
    }

    public void onError(ServiceError e) {
    }

    public void onSystemException(AppServerException systemException) {
        onError(systemException);
    }

    public void onOffline() {
    }

    public void onFinish() {
    }
}

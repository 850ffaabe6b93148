package no.calvadex.mobile.network.callback;

import no.calvadex.mobile.error.ServiceError;

/**
 * The outcome of a task that yields no data: success, or the error to show.
 */
public interface ResultCallback {

    <T> void onSuccess();

    void onError(ServiceError error);
}

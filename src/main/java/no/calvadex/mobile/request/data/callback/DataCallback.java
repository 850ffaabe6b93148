package no.calvadex.mobile.request.data.callback;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.DataResult;

/**
 * Receives a loaded value wrapped in a {@link DataResult}, or the error.
 */
public interface DataCallback {

    <T> void onResult(DataResult<T> result);

    void onError(ServiceError error);
}

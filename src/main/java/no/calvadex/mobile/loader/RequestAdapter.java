/*
 * Forwards each CacheCallback event one to one to the wrapped ServerRequest, so a
 * ServerRequest-style callback such as the DataCallback used by PhoneNumberLoader and DataLoader
 * can be driven by AsyncRunner.
 */
package no.calvadex.mobile.loader;

import android.content.Context;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.server.request.callback.ServerRequest;

/**
 * Lets a {@link ServerRequest} callback be run by the AsyncRunner like a {@link CacheCallback}.
 */
final class RequestAdapter extends CacheCallback<Object> {

    private final ServerRequest request;

    RequestAdapter(Context context, ServerRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public void onStart() {
        request.onStart();
    }

    @Override
    public void onSuccess(Object data) {
        // The data is passed on untyped; the receiver must know what the request returned.
        request.onSuccess(data);
    }

    @Override
    public void onError(ServiceError e) {
        request.onError(e);
    }

    @Override
    public void onOffline() {
        request.onOffline();
    }

    @Override
    public void onFinish() {
        request.onFinish();
    }
}

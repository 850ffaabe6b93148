package no.calvadex.mobile.service;

import android.content.Context;

import no.calvadex.mobile.app.sync.MaintenanceManager;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.request.ServerRequest;

/**
 * Receives a pushed maintenance notice after it went through ServerRequest and records the
 * maintenance window (until upTo, epoch ms), so the service counts as down until then.
 */
final class MaintenanceCallback implements ServerRequest.Callback {
    private final Context context;
    private final long upTo;

    MaintenanceCallback(GcmMessageListenerService service, Context context, long upTo) {
        this.context = context;
        this.upTo = upTo;
    }

    @Override
    public void onServerException(ServerException exception) {
        MaintenanceManager.start(context, upTo);
    }
}

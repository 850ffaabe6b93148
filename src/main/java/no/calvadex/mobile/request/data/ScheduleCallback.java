package no.calvadex.mobile.request.data;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.network.callback.ResultCallback;

/**
 * A {@link ResultCallback} for scheduling ticket alarms where nobody waits for the outcome.
 */
public class ScheduleCallback implements ResultCallback {

    @Override
    public <T> void onSuccess() {
    }

    @Override
    public void onError(ServiceError error) {
    }
}

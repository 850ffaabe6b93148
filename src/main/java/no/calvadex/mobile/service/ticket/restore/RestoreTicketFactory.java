package no.calvadex.mobile.service.ticket.restore;

import android.os.Bundle;

import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.model.restore.ReconstructMode;
import no.calvadex.mobile.model.restore.ReconstructState;
import no.calvadex.mobile.model.restore.RestoreCredentials;

/**
 * The source of a ticket restore: another install chosen from the cloud device list, or one named
 * by its app id and password. Travels as a {@link ReconstructState} Bundle.
 */
public final class RestoreTicketFactory {
    private final Bundle bundle;

    private RestoreTicketFactory(Bundle bundle) {
        this.bundle = bundle;
    }

    public static RestoreTicketFactory create(RestoreCredentials credentials) {
        return new RestoreTicketFactory(new ReconstructState(ReconstructMode.MANUALLY, null, credentials).toBundle());
    }

    public static RestoreTicketFactory fromCloudDevice(CloudDevice device) {
        return new RestoreTicketFactory(new ReconstructState(ReconstructMode.AUTOMATIC, device, null).toBundle());
    }

    public static RestoreTicketFactory fromBundle(Bundle bundle) {
        return new RestoreTicketFactory(bundle);
    }

    public Bundle toBundle() {
        return bundle;
    }
}

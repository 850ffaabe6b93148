package no.calvadex.mobile.activity.fragment;

import java.util.List;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.CloudDevice;

/**
 * Shows the backups the server knows on the restore screen (all stored ones if the check failed).
 */
public class DeviceInfoLoadedCallback implements LoadListener<List<CloudDevice>> {
    private final RestoreFragment fragment;
    private final List stored;

    public DeviceInfoLoadedCallback(RestoreFragment fragment, List stored) {
        this.fragment = fragment;
        this.stored = stored;
    }

    @Override
    public void onLoaded(List<CloudDevice> devices) {
        fragment.cloudDevices = devices != null ? devices : stored;
        if (fragment.getView() != null) {
            fragment.updateCloudDeviceList(fragment.getView());
        }
    }
}

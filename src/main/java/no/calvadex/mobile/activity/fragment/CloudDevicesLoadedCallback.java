package no.calvadex.mobile.activity.fragment;

import java.util.ArrayList;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.CloudDevice;

/**
 * After this install's cloud device is known, lists the stored backups of the other installs
 * (this install's own backup left out) on the restore screen.
 */
public class CloudDevicesLoadedCallback implements LoadListener<String> {
    private final RestoreFragment fragment;
    private final ArrayList<CloudDevice> devices;

    public CloudDevicesLoadedCallback(RestoreFragment fragment, ArrayList<CloudDevice> devices) {
        this.fragment = fragment;
        this.devices = devices;
    }

    @Override
    public void onLoaded(String ownDeviceId) {
        ArrayList<CloudDevice> others = new ArrayList<>();
        for (CloudDevice device : devices) {
            if (ownDeviceId == null || !ownDeviceId.equals(device.id)) {
                others.add(device);
            }
        }
        fragment.cloudDevices = others;
        if (fragment.getView() != null) {
            fragment.updateCloudDeviceList(fragment.getView());
        }
    }
}

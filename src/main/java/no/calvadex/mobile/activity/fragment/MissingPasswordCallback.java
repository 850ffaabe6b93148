package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.loader.LoadListener;

/**
 * "Missing password" on the restore screen: after the cloud devices are reloaded, shows the
 * backup list so the user can restore without a password.
 */
public class MissingPasswordCallback implements LoadListener<String> {
    private final RestoreFragment fragment;

    public MissingPasswordCallback(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(String ownDeviceId) {
        if (fragment.getView() != null && fragment.cloudDevices != null) {
            fragment.updateCloudDeviceList(fragment.getView());
        }
    }
}

package no.calvadex.mobile.activity.fragment;

import android.view.View;

import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.model.restore.ReconstructMode;
import no.calvadex.mobile.model.restore.ReconstructState;

/**
 * A tapped backup row (tagged with its device id) of the restore screen: asks to restore from it.
 */
public class DeviceClickListener implements View.OnClickListener {
    private final RestoreFragment fragment;

    public DeviceClickListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View row) {
        for (Object item : fragment.cloudDevices) {
            CloudDevice device = (CloudDevice) item;
            if (device.id != null && device.id.equals(row.getTag())) {
                fragment.reconstructState = new ReconstructState(ReconstructMode.AUTOMATIC, device, null);
                fragment.showConfirmRestoreDialog();
                return;
            }
        }
    }
}

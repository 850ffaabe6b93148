package no.calvadex.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler behind UpgradeDbService's Messenger; passes each client message to the
 * service.
 */
final class UpgradeHandler extends Handler {
    private final UpgradeDbService service;

    UpgradeHandler(UpgradeDbService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.handleMessage(msg);
    }
}

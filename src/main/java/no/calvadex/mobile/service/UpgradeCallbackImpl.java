package no.calvadex.mobile.service;

import android.os.Message;

import no.calvadex.mobile.model.UpgradeCallback;

/**
 * Reports upgrade progress to UpgradeDbService's clients: 85 (busy spinner) at the start and 84
 * (arg1 done, arg2 total) while tickets are re-encrypted.
 */
final class UpgradeCallbackImpl implements UpgradeCallback {
    private final UpgradeDbService service;

    UpgradeCallbackImpl(UpgradeDbService service) {
        this.service = service;
    }

    @Override
    public void onUpgradeStart() {
        service.bridge.send(Message.obtain(null, 85));
    }

    @Override
    public void onProgress(int done, int total) {
        service.bridge.send(Message.obtain(null, 84, done, total));
    }
}

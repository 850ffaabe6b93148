package no.calvadex.mobile.model.restore;

import android.os.Bundle;

/** The instance name (app id) and password of another install, used to fetch its backup. Bundle keys "appId", "password". */
public class RestoreCredentials extends ManualSource {

    public RestoreCredentials(String appId, String password) {
        super(appId, password);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("password", password);
        return bundle;
    }
}

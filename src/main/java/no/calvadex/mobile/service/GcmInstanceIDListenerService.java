/*
 * On an instance ID token refresh, initializes app configuration first and then registers again
 * through GcmRegistrar.
 */
package no.calvadex.mobile.service;

import android.content.Context;

import com.google.android.gms.iid.InstanceIDListenerService;

import no.calvadex.mobile.app.sync.GcmRegistrar;
import no.calvadex.mobile.util.AppConfig;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
  @Override
  public void onTokenRefresh() {
    Context context = getApplicationContext();
    AppConfig.init(context);
    GcmRegistrar.register(context);
  }
}

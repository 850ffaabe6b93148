package no.calvadex.mobile.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Told by the share chooser which app a pickup code was shared to; remembers that app's package
 * ("lastShareTarget").
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (target != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("lastShareTarget", target.getPackageName()).apply();
        }
    }
}

package no.calvadex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import no.calvadex.mobile.util.network.NetworkChecker;

/**
 * Questions about the device and its configuration: network, battery, language, sizes, colours.
 */
public final class ConfigurationHelper {

    /** Zone grid column width at normal font scale, in dp. */
    private static final int COLUMN_WIDTH_DP = 60;

    private ConfigurationHelper() {
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isConnected(context);
    }

    public static boolean isCharging(Context context) {
        Intent battery = batteryStatus(context);
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** True below 15 % charge. */
    public static boolean isBatteryLow(Context context) {
        Intent battery = batteryStatus(context);
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level >= 0 && scale > 0 && level * 100 / scale < 15;
    }

    /** The device language code, e.g. "nb" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getColor(int colorRes, Context context) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Zone grid column width in px, widened with the font scale (given in percent). */
    public static int getColumnWidth(Context context, int fontScalePercent) {
        return dpToPx(context, COLUMN_WIDTH_DP * Math.max(fontScalePercent, 100) / 100);
    }

    /** Makes web page text follow the user's font scale. */
    public static void applyConfiguration(WebSettings settings, Configuration configuration) {
        settings.setTextZoom(Math.round(configuration.fontScale * 100));
    }

    private static Intent batteryStatus(Context context) {
        return context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}

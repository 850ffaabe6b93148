package no.calvadex.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Drawables by name or id, plus the small locale/version/web helpers screens use with them.
 */
public final class DrawableUtils {

    public static final Locale NORWEGIAN_LOCALE = new Locale("nb", "NO");

    private DrawableUtils() {
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** The drawable resource with this name, or null when there is none. */
    public static Drawable loadIcon(String iconName, Context context) {
        if (iconName == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static int dpToPx(Context context, int dp) {
        return ConfigurationHelper.dpToPx(context, dp);
    }

    /** Norwegian (bokmål, nynorsk or plain "no"). */
    public static boolean isNorwegian(Locale locale) {
        String language = locale.getLanguage();
        return "nb".equals(language) || "nn".equals(language) || "no".equals(language);
    }

    /** Same as {@link #isNorwegian(Locale)}. */
    public static boolean isNorwegianLocale(Locale locale) {
        return isNorwegian(locale);
    }

    public static boolean isOnline(Context context) {
        return ConfigurationHelper.isOnline(context);
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void configureWebSettings(WebSettings settings, Configuration configuration) {
        ConfigurationHelper.applyConfiguration(settings, configuration);
    }
}

package no.calvadex.mobile.model.paymenttype;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A way to pay offered by the server: name, icon name, status text and, for methods paid in
 * another app, that app's package and lowest supported version code.
 * JSON and Bundle keys: "id", "name", "iconName", "statusText", "appPackage", "minVersion".
 * A method with an app package is a {@link PlayStorePaymentType}.
 */
public class PaymentMethod {
    public final String id;
    public final String name;
    private final String iconName;
    private final String statusText;
    protected final String appPackage;
    private final long minVersion;

    protected PaymentMethod(Bundle bundle) {
        id = bundle.getString("id");
        name = bundle.getString("name");
        iconName = bundle.getString("iconName");
        statusText = bundle.getString("statusText");
        appPackage = bundle.getString("appPackage");
        minVersion = bundle.getLong("minVersion");
    }

    /** Rebuilds a method from {@link #toBundle()}, as a PlayStorePaymentType when it needs an app. */
    public static PaymentMethod fromBundle(Bundle bundle) {
        return bundle.getString("appPackage") != null ? new PlayStorePaymentType(bundle) : new PaymentMethod(bundle);
    }

    public static PaymentMethod fromJson(JSONObject json) {
        Bundle bundle = new Bundle();
        for (String key : new String[]{"id", "name", "iconName", "statusText", "appPackage"}) {
            bundle.putString(key, json.optString(key, null));
        }
        bundle.putLong("minVersion", json.optLong("minVersion"));
        return fromBundle(bundle);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("iconName", iconName);
        bundle.putString("statusText", statusText);
        bundle.putString("appPackage", appPackage);
        bundle.putLong("minVersion", minVersion);
        return bundle;
    }

    public String getIconName() {
        return iconName;
    }

    public String getStatusText(Context context) {
        return statusText;
    }

    /** True when no app is needed or the app is installed. */
    public boolean isInstalled(Context context) {
        return appPackage == null || installed(context) != null;
    }

    /** True when the needed app is installed in a version older than the lowest supported one. */
    public boolean needsUpgrade(Context context) {
        PackageInfo info = appPackage == null ? null : installed(context);
        return info != null && info.getLongVersionCode() < minVersion;
    }

    private PackageInfo installed(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

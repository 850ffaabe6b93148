/*
 * Fills two text views with the stored instance name and the app version, both read through the
 * inflater's context.
 */
package no.calvadex.mobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import no.calvadex.mobile.storage.prefs.PreferenceReader;

/**
 * Fills the settings footer: this install's instance name and the app version.
 */
public final class InstanceNameHelper {

    private InstanceNameHelper() {
    }

    /**
     * The inflater only supplies a context; nothing is inflated here.
     */
    public static void bind(LayoutInflater inflater, TextView instanceNameText, TextView versionText) {
        Context context = inflater.getContext();
        instanceNameText.setText(PreferenceReader.Companion.getInstanceName(context));
        versionText.setText(DrawableUtils.getVersionName(context));
    }
}

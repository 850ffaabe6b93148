package no.calvadex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

/**
 * Screen helpers: intents (plain and "navigate up"), the content view, and the full-screen dialog
 * look.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static Intent createIntent(Context context, Class<?> activityClass, Bundle extras) {
        return ActivityHelper.createIntent(context, activityClass, extras);
    }

    /** An intent back to an earlier screen: that screen is brought to the top with the extras. */
    public static Intent createNavigateUpIntent(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = ActivityHelper.createIntent(context, activityClass, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static View getContentView(FragmentActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** A screen shown as a full-screen dialog closes with an X in the action bar instead of Up. */
    public static void setupFullscreenDialog(FragmentActivity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
            }
        }
    }
}

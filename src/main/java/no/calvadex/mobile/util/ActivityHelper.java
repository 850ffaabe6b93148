package no.calvadex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

/**
 * Small helpers every screen uses: title, window setup, toolbar and intents to other screens.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void setTitle(Activity activity, int stringRes) {
        activity.setTitle(stringRes);
    }

    /** Window setup done before the layout is set: the keyboard stays hidden until a field is tapped. */
    public static void configureActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** An intent for the activity class, carrying the extras when given. */
    public static Intent createIntent(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Same as {@link #createIntent}. */
    public static Intent newActivityIntent(Context context, Class<?> activityClass, Bundle extras) {
        return createIntent(context, activityClass, extras);
    }

    /** The screen's action bar view (null when the screen has none). */
    public static Toolbar getToolbar(Activity activity) {
        return activity.findViewById(androidx.appcompat.R.id.action_bar);
    }
}

package no.calvadex.mobile.application;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the class names of the activities that are alive, oldest first, so a
 * screen can tell whether the home screen is under it.
 */
public class DataApplication extends Application {
    public final List<String> activityStack = new ArrayList<>();

    public static DataApplication get(Context context) {
        return (DataApplication) context.getApplicationContext();
    }
}

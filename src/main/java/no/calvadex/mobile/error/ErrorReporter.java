package no.calvadex.mobile.error;

import android.content.Context;
import android.util.Log;

/**
 * Reports an unexpected failure under an app error code (e.g. 5015 for a failed database upgrade)
 * to the log.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private final Throwable error;
    private final int code;

    public ErrorReporter(Throwable error, int code) {
        this.error = error;
        this.code = code;
    }

    public void report(Context context) {
        Log.e(TAG, "Error " + code, error);
    }
}

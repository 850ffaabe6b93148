package no.calvadex.mobile.error;

import android.os.Bundle;

/**
 * An error code for the UI, with the exception behind it. Built from a code (e.g. 5012) or from
 * a bundle holding the exception under "exception" (as service results carry it).
 */
public class ErrorInfo extends ServiceError {

    public final int code;
    public final Throwable exception;

    public ErrorInfo(Throwable exception, int code) {
        super("Error " + code, exception);
        this.exception = exception;
        this.code = code;
    }

    public ErrorInfo(Bundle bundle) {
        this((Throwable) bundle.getSerializable("exception"), bundle.getInt("code"));
    }
}

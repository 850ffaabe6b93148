package no.calvadex.mobile.error.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import no.calvadex.mobile.error.ServerException;

/**
 * Hands a server error or server-sent state (a {@link ServerException} with its parameters) to a
 * {@link Callback} on the main thread, on behalf of the named screen or service class.
 */
public class ServerRequest {

    /** Handles the error/state delivered by {@link #execute}. */
    public interface Callback {
        void onServerException(ServerException exception);
    }

    public final Context context;
    public final String className;

    public ServerRequest(Context context, String className) {
        this.context = context;
        this.className = className;
    }

    public void execute(final ServerException exception, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onServerException(exception));
    }
}

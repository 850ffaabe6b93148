/*
 * Moves a request off the main thread and routes its outcome to the callback. Both two-argument
 * entry points take the callback's own context and delegate to the three-argument run. Calls come
 * in a fixed order: onStart, then exactly one of onSuccess, onSystemException or onError, then
 * onFinish. The offline case calls only onOffline. The outcome crosses threads as one Object,
 * either a Result wrapper or the thrown exception itself.
 */
package no.calvadex.mobile.task.cache;

import android.content.Context;
import android.os.AsyncTask;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.exception.AppServerException;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.util.network.NetworkChecker;

/**
 * Runs a {@link Request} on a background thread (AsyncTask) and reports its stages to a
 * {@link CacheCallback} on the main thread. Without a network connection the callback gets
 * onOffline and the request is not run.
 */
public final class AsyncRunner {

    /** One piece of background work, e.g. reading a cache entry or an NFC card. */
    public interface Request<T> {
        T execute(Context context) throws Exception;
    }

    private AsyncRunner() {
    }

    public static <T> void run(CacheCallback<T> callback, Request<? extends T> request) {
        run(callback.requestContext(), callback, request);
    }

    public static <T> void execute(CacheCallback<T> callback, Request<? extends T> request) {
        run(callback.requestContext(), callback, request);
    }

    /** Runs with the given context (for callbacks built without one). */
    public static <T> void run(Context context, CacheCallback<T> callback, Request<? extends T> request) {
        // A null context skips the connectivity check, so such a request always runs.
        if (context != null && !NetworkChecker.isConnected(context)) {
            callback.onOffline();
            return;
        }
        callback.onStart();
        new Task<>(context, callback, request).execute();
    }

    private static final class Task<T> extends AsyncTask<Void, Void, Object> {
        private final Context context;
        private final CacheCallback<T> callback;
        private final Request<? extends T> request;

        Task(Context context, CacheCallback<T> callback, Request<? extends T> request) {
            this.context = context;
            this.callback = callback;
            this.request = request;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                // Wrapping the value keeps a null result, or one that is itself an Exception, from
                // being read as a failure in onPostExecute.
                return new Result(request.execute(context));
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            try {
                // Checked in this order: an AppServerException with one of the codes in
                // isSystemCode goes to onSystemException before the ServiceError test. Any other
                // exception is wrapped in a ServiceError whose text is its message, or "null" when
                // it has none.
                if (result instanceof Result) {
                    callback.onSuccess((T) ((Result) result).value);
                } else if (result instanceof AppServerException && isSystemCode(((AppServerException) result).code)) {
                    callback.onSystemException((AppServerException) result);
                } else if (result instanceof ServiceError) {
                    callback.onError((ServiceError) result);
                } else {
                    Exception e = (Exception) result;
                    callback.onError(new ServiceError(String.valueOf(e.getMessage()), e));
                }
            } finally {
                // Sits in finally so it runs even when the chosen callback method throws.
                callback.onFinish();
            }
        }
    }

    private static boolean isSystemCode(int code) {
        return code == 904 || code == 50 || code == 1009;
    }

    private static final class Result {
        final Object value;

        Result(Object value) {
            this.value = value;
        }
    }
}

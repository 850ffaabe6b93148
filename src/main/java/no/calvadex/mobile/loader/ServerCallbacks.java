package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import org.json.JSONObject;

import no.calvadex.mobile.api.ApiClient;

/**
 * Loader callbacks for one ticket server request: the loader sends the request named by
 * {@link #requestName()} with the body from {@link #requestBody(Bundle)} in the background, and
 * the answer (or the exception) comes to {@link #onResult} on the main thread.
 */
public abstract class ServerCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    protected final Context context;

    protected ServerCallbacks(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract String requestName();

    protected JSONObject requestBody(Bundle args) throws Exception {
        return null;
    }

    /** answer is the server's JSON answer, or null with the error. */
    protected abstract void onResult(JSONObject answer, Exception error);

    @Override
    public Loader<Object> onCreateLoader(int id, final Bundle args) {
        return new AsyncTaskLoader<Object>(context) {
            private Object result;

            @Override
            protected void onStartLoading() {
                if (result != null) {
                    deliverResult(result);
                } else {
                    forceLoad();
                }
            }

            @Override
            public Object loadInBackground() {
                try {
                    result = ApiClient.call(getContext(), requestName(), requestBody(args));
                } catch (Exception e) {
                    result = e;
                }
                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (data instanceof JSONObject) {
            onResult((JSONObject) data, null);
        } else {
            onResult(null, (Exception) data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}

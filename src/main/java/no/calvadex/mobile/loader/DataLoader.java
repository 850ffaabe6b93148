package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

import no.calvadex.mobile.api.callback.panel.DataCallback;
import no.calvadex.mobile.model.cache.CacheData;
import no.calvadex.mobile.model.cache.CacheKey;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Loads server data sets by their key (e.g. "mjd", "atp", "stp"; the key is the request name)
 * with a loader per key: {@link #load} keeps an earlier result, {@link #reload} asks again.
 * Its nested factories load cache entries ({@link CacheKey}) in the background for newer screens.
 */
public class DataLoader {

    public static final Companion Companion = new Companion();

    private final LoaderManager loaderManager;
    private final Context context;

    public DataLoader(LoaderManager loaderManager, Context context) {
        this.loaderManager = loaderManager;
        this.context = context;
    }

    public void load(String key, LoadListener<JSONObject> listener) {
        loaderManager.initLoader(loaderId(key), null, callbacks(key, listener));
    }

    public void reload(String key, LoadListener<JSONObject> listener) {
        loaderManager.restartLoader(loaderId(key), null, callbacks(key, listener));
    }

    private static int loaderId(String key) {
        return 1000 + (key.hashCode() & 0xfff);
    }

    private ServerCallbacks callbacks(final String key, final LoadListener<JSONObject> listener) {
        return new ServerCallbacks(context) {
            @Override
            protected String requestName() {
                return key;
            }

            @Override
            protected void onResult(JSONObject answer, Exception error) {
                listener.onLoaded(answer);
            }
        };
    }

    /** Loads a cache entry for a page with a {@link DataLoadCallback}. */
    public static class CacheRequestFactory {

        public static void load(Fragment fragment, CacheKey key, DataLoadCallback callback) {
            AsyncRunner.run(fragment.requireContext(), callback, new CacheRequestFunction(key));
        }

        /** Reads the cache entry for its key ({@link CacheData#load}) in the background. */
        public static class CacheRequestFunction implements AsyncRunner.Request<Object> {
            private final CacheKey key;

            public CacheRequestFunction(CacheKey key) {
                this.key = key;
            }

            @Override
            public Object execute(Context context) throws Exception {
                return CacheData.load(context, key);
            }
        }
    }

    /** Loads a cache entry for a settings row with a {@link DataCallback}. */
    public static final class Companion {
        private Companion() {
        }

        public void load(Fragment fragment, CacheKey key, DataCallback callback) {
            Context context = fragment.requireContext();
            AsyncRunner.run(context, new RequestAdapter(context, callback),
                    new CacheRequestFactory.CacheRequestFunction(key));
        }
    }
}

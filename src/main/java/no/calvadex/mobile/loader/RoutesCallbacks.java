package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import org.json.JSONObject;

import no.calvadex.mobile.model.Routes;

/**
 * Loads the zone routes ("Zone/Routes") for the stops and zones in the loader arguments and hands
 * the {@link Routes} (null on failure) to the listener.
 */
public class RoutesCallbacks extends ServerCallbacks {

    private final LoadListener<Routes> listener;

    public RoutesCallbacks(RouteLoader routeLoader, Context context, LoaderManager loaderManager,
                           LoadListener<Routes> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String requestName() {
        return "Zone/Routes";
    }

    @Override
    protected JSONObject requestBody(Bundle args) throws Exception {
        JSONObject body = new JSONObject();
        if (args != null) {
            for (String key : args.keySet()) {
                body.put(key, args.get(key));
            }
        }
        return body;
    }

    @Override
    protected void onResult(JSONObject answer, Exception error) {
        listener.onLoaded(answer == null ? null : Routes.fromJson(answer));
    }
}

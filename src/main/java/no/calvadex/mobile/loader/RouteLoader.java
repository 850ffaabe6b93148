/*
 * The three public entry points all go through start, which puts the stop ids into loader
 * arguments and restarts loader 14 with RoutesCallbacks; those copy each argument into the JSON
 * body, so the server gets {"from": departure id, "to": destination id}. The entry points differ
 * only in how the Routes result is handed back.
 */
package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * Loads the zone routes between a departure and a destination (loader id 14) with
 * {@link RoutesCallbacks}.
 */
public class RouteLoader {

    /** Routes result; null when loading failed. */
    public interface Callback {
        void onLoaded(Routes routes);
    }

    /** Routes result with the stops it was asked for. */
    public interface RoutesCallback {
        void onRoutesLoaded(StopOrZone departureStop, StopOrZone destinationStop,
                            boolean showNearestStopsOnError, Routes routes);
    }

    public final LoaderManager loaderManager;
    public final Context context;

    public RouteLoader(LoaderManager loaderManager, Context context) {
        this.loaderManager = loaderManager;
        this.context = context;
    }

    public void loadRoutes(StopOrZone departure, StopOrZone destination, boolean showNearestStopsOnError,
                           final Callback callback) {
        // The method reference adapts Callback to the LoadListener that start expects.
        start(departure, destination, callback::onLoaded);
    }

    public void load(final StopOrZone departure, final StopOrZone destination, final boolean showNearestStopsOnError,
                     final RoutesCallback callback) {
        // The lambda captures the stops and the flag so the callback gets them back together with
        // the routes.
        start(departure, destination,
                routes -> callback.onRoutesLoaded(departure, destination, showNearestStopsOnError, routes));
    }

    public void loadZones(StopOrZone departure, StopOrZone destination, boolean showNearestStopsOnError,
                          LoadListener<Routes> callback) {
        start(departure, destination, callback);
    }

    private void start(StopOrZone departure, StopOrZone destination, LoadListener<Routes> listener) {
        Bundle args = new Bundle();
        args.putString("from", departure.getId());
        args.putString("to", destination.getId());
        // restartLoader replaces any request already under id 14, so a new pair of stops
        // supersedes the previous one.
        loaderManager.restartLoader(14, args, new RoutesCallbacks(this, context, loaderManager, listener));
    }
}

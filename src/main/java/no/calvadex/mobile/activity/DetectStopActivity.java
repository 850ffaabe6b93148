package no.calvadex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.fragment.StopValidator;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Finds the ticket server's stop ("Stop/List", with "lat"/"lon") nearest to the device's last
 * known location and returns it with RESULT_OK as a current-location bundle under the extra
 * "StopOrZone" and "AutoDetectedZone" (keys "kind", "id", "stopId", "zone", "name"), and records it
 * as StopValidator's current location. Without a location or stops it closes with RESULT_CANCELED.
 */
public class DetectStopActivity extends BaseActivity implements LoadListener<JSONObject> {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.detect_stop_activity);
        ActivityHelper.setTitle(this, R.string.current_location_cap);
        new DataLoader(LoaderManager.getInstance(this), this).load("Stop/List", this);
    }

    @Override
    public void onLoaded(JSONObject result) {
        Location here = lastKnownLocation();
        JSONArray stops = result == null ? null : result.optJSONArray("stops");
        JSONObject nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (int i = 0; here != null && stops != null && i < stops.length(); i++) {
            JSONObject stop = stops.optJSONObject(i);
            Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                    stop.optDouble("lat"), stop.optDouble("lon"), distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = stop;
            }
        }
        if (nearest == null) {
            Toast.makeText(this, R.string.no_stop_found, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            StopValidator.setCurrentLocation(null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("kind", "current");
            bundle.putString("id", nearest.optString("id"));
            bundle.putString("stopId", nearest.optString("id"));
            bundle.putString("zone", nearest.optString("zone"));
            bundle.putString("name", nearest.optString("name"));
            setResult(RESULT_OK, new Intent().putExtra("StopOrZone", bundle).putExtra("AutoDetectedZone", bundle));
            StopValidator.setCurrentLocation(new CurrentLocationStop(bundle));
        }
        finish();
    }

    /** The first last known location any provider has, or null. */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}

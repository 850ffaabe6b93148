/*
 * Shows the header extra if it is present, loads the stop list through DataLoader, and fills a
 * ListView with the names of stops whose id differs from the excluded extra. The stops field holds
 * the kept JSON objects in the same order as the adapter's names. A tapped row position therefore
 * picks the matching stop, which pick turns into the result bundle.
 */
package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Lists the ticket server's stops ("Stop/List") under an optional header, leaving out the
 * excluded stop, and returns the picked one with RESULT_OK as a named-stop bundle under the extra
 * "StopOrZone" (keys "kind", "id", "zone", "name", "label").
 */
public class TicketStopPickerActivity extends BaseActivity implements LoadListener<JSONObject> {
    /** Extra: id of a stop that is not offered. */
    public static final String EXCLUDED_STOP = "excludedStop";
    /** Extra: text shown above the list. */
    public static final String HEADER_TEXT = "headerText";

    /**
     * Filled in onLoaded; index i matches row i of the adapter, and before loading there are no
     * rows to tap.
     */
    private final List<JSONObject> stops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_stop_picker_activity);
        ActivityHelper.setTitle(this, R.string.select_stop);
        String header = getIntent().getStringExtra(HEADER_TEXT);
        TextView headerText = findViewById(R.id.stop_picker_header_txt);
        headerText.setText(header);
        // A null or empty header hides the text view so no blank line is left above the list.
        headerText.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);
        ListView list = findViewById(R.id.stop_picker_list);
        list.setOnItemClickListener((parent, view, position, id) -> pick(stops.get(position)));
        new DataLoader(LoaderManager.getInstance(this), this).load("Stop/List", this);
    }

    @Override
    public void onLoaded(JSONObject result) {
        JSONArray array = result == null ? null : result.optJSONArray("stops");
        // A failed load or a result without a "stops" array shows the toast and leaves the list
        // empty with the screen open.
        if (array == null) {
            Toast.makeText(this, R.string.stops_load_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String excluded = getIntent().getStringExtra(EXCLUDED_STOP);
        List<String> names = new ArrayList<>();
        // Cleared so that a repeated load replaces the stops instead of appending, which keeps
        // positions in line with the new adapter.
        stops.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject stop = array.optJSONObject(i);
            // With no excluded extra every stop is kept, because equals(null) is false.
            if (!stop.optString("id").equals(excluded)) {
                stops.add(stop);
                names.add(stop.optString("name"));
            }
        }
        ListView list = findViewById(R.id.stop_picker_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void pick(JSONObject stop) {
        Bundle bundle = new Bundle();
        bundle.putString("kind", "named");
        bundle.putString("id", stop.optString("id"));
        bundle.putString("zone", stop.optString("zone"));
        bundle.putString("name", stop.optString("name"));
        // The label repeats the stop name.
        bundle.putString("label", stop.optString("name"));
        setResult(RESULT_OK, new Intent().putExtra("StopOrZone", bundle));
        finish();
    }
}

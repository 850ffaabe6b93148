package no.calvadex.mobile.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.Set;

/**
 * Grid of zone check boxes. Ticking or unticking a zone adds it to or removes it from the shared
 * set of checked zones, then tells the listener.
 */
public class ZoneGridAdapter extends BaseAdapter {

    /** Told after the set of checked zones has changed. */
    public interface Listener {
        void onZonesChanged(Set<String> checkedZones);
    }

    private final Context context;
    private final String[] zones;
    private final Listener listener;
    private final Set<String> checked;

    public ZoneGridAdapter(Context context, String[] zones, Listener listener, Set<String> checked) {
        this.context = context;
        this.zones = zones;
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return zones.length;
    }

    @Override
    public String getItem(int position) {
        return zones[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        String zone = zones[position];
        box.setOnCheckedChangeListener(null);
        box.setText(zone);
        box.setChecked(checked.contains(zone));
        box.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                checked.add(zone);
            } else {
                checked.remove(zone);
            }
            listener.onZonesChanged(checked);
        });
        return box;
    }
}

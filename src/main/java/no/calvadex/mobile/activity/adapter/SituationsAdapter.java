/*
 * Keeps its own copy of the given messages and binds each one to a plain TextView built in code,
 * with padding scaled by screen density.
 */
package no.calvadex.mobile.activity.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the disruption messages (situations) of a departure, one text row each.
 */
public class SituationsAdapter extends RecyclerView.Adapter<SituationsAdapter.Holder> {

    private final List<String> situations = new ArrayList<>();

    /**
     * Copies items into the adapter's own list, so later changes to the caller's list do not show;
     * null clears the list, and every call redraws all rows.
     */
    public void setSituations(List<String> items) {
        situations.clear();
        if (items != null) {
            situations.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Converts 16 dp to pixels, for example 48 at density 3, and uses half of that above and
        // below the text.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(situations.get(position));
    }

    @Override
    public int getItemCount() {
        return situations.size();
    }

    /** One message row. */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}

package no.calvadex.mobile.model.restore;

import android.os.Bundle;

/** The outcome of a ticket restore: whether every ticket came back. Bundle key "complete". */
public class RestoreSummary {
    public final boolean complete;

    public RestoreSummary(Bundle bundle) {
        complete = bundle != null && bundle.getBoolean("complete");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("complete", complete);
        return bundle;
    }
}

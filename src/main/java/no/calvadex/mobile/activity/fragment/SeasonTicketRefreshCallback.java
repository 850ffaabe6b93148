package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;

/**
 * After the season ticket data is reloaded, loads the season products again (message 61).
 */
public class SeasonTicketRefreshCallback implements LoadListener<JSONObject> {
    private final ConfirmSeasonTicketFragment fragment;

    public SeasonTicketRefreshCallback(ConfirmSeasonTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        fragment.serviceBinder.sendEmptyMessage(61);
    }
}

package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.SeasonTicketData;

/**
 * Keeps the loaded season ticket data on the confirm screen and has it shown (message 62).
 */
public class SeasonTicketProductsCallback implements LoadListener<JSONObject> {
    private final ConfirmSeasonTicketFragment fragment;

    public SeasonTicketProductsCallback(ConfirmSeasonTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        if (result == null) {
            return;
        }
        fragment.seasonTicket = new SeasonTicketData(result);
        fragment.serviceBinder.sendEmptyMessage(62);
    }
}

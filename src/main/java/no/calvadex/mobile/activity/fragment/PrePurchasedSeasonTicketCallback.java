package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.SeasonTicketData;

/**
 * Keeps the loaded season ticket data on the download screen and has it shown (message 62).
 */
public class PrePurchasedSeasonTicketCallback implements LoadListener<JSONObject> {
    private final ConfirmPrePurchasedTicketFragment fragment;

    public PrePurchasedSeasonTicketCallback(ConfirmPrePurchasedTicketFragment fragment) {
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

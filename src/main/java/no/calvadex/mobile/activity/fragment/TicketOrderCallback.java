package no.calvadex.mobile.activity.fragment;

import android.content.Intent;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.util.IntentFactory;

/**
 * With the season ticket order priced, opens the confirm screen with the ticket and its data.
 */
public class TicketOrderCallback implements LoadListener<JSONObject> {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public TicketOrderCallback(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (result == null) {
            fragment.showValidationError();
            return;
        }
        fragment.seasonTicketData = new SeasonTicketData(result);
        Intent intent = IntentFactory.createPaymentIntent(fragment.getActivity(), fragment.ticket, null);
        intent.putExtra("SeasonTicketData", fragment.seasonTicketData.toBundle());
        fragment.startActivity(intent);
    }
}

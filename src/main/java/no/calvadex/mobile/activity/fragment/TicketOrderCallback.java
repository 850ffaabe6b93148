/*
 * Handles the priced season ticket order on the route step. A missing result shows the fragment's
 * validation error. A present one is stored as the fragment's season ticket data, then passed as
 * bundles to the product activity along with the ticket, both stops and the routes.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketProductActivity;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.SeasonTicketData;

/**
 * With the season ticket order priced, opens the product screen with the ticket, the server's
 * routes (as "RecreateTicketMachineStatus") and the price table.
 */
public class TicketOrderCallback implements LoadListener<JSONObject> {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public TicketOrderCallback(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // With no activity there is nothing to start from, so the result is dropped, even a
        // failure.
        if (fragment.getActivity() == null) {
            return;
        }
        if (result == null) {
            fragment.showValidationError();
            return;
        }
        fragment.seasonTicketData = new SeasonTicketData(result);
        Intent intent = new Intent(fragment.getActivity(), TicketMachineSeasonTicketProductActivity.class);
        intent.putExtra("AbstractTicket", fragment.ticket.toBundle());
        // Routes come from the result's "routes" object; if it is absent, optJSONObject hands null
        // to Routes.fromJson.
        intent.putExtra("RecreateTicketMachineStatus", new RecreateStatus(fragment.departureStop,
                fragment.destinationStop, Routes.fromJson(result.optJSONObject("routes"))).toBundle());
        intent.putExtra("SeasonTicketData", fragment.seasonTicketData.toBundle());
        fragment.startActivity(intent);
    }
}

/*
 * Stores season ticket data reloaded from a JSON result on the route fragment and has the fragment
 * re-evaluate its Next button.
 */
package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.model.SeasonTicketData;

/**
 * Keeps the reloaded season ticket data on the season ticket route step.
 */
public class TicketLoadCallback implements LoadListener<JSONObject> {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public TicketLoadCallback(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // Null results and results that arrive after the view is destroyed are dropped, keeping
        // the previous data.
        if (result == null || fragment.getView() == null) {
            return;
        }
        fragment.seasonTicketData = new SeasonTicketData(result);
        fragment.updateNextButton(fragment.getView());
    }
}

package no.calvadex.mobile.activity.fragment;

import org.json.JSONObject;

import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.loader.LoadListener;
import no.calvadex.mobile.util.IntentFactory;

/**
 * With the ticket summary loaded, the splash screen opens the home screen and closes; if the
 * summary reports invalid tickets the user is told first.
 */
public class TicketSummaryListener implements LoadListener<JSONObject> {
    private final SplashFragment fragment;

    public TicketSummaryListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(JSONObject summary) {
        if (!fragment.isAdded()) {
            return;
        }
        if (summary != null && summary.optBoolean("ticketsInvalid", false)) {
            SplashFragment.showTicketsInvalidDialog(fragment);
            return;
        }
        openHome(fragment);
    }

    static void openHome(SplashFragment fragment) {
        fragment.startActivity(IntentFactory.createMainIntent(fragment.getActivity(), MainActivity.DEFAULT_SECTION, false, null));
        fragment.finishActivity();
    }
}

package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.loader.LoadListener;

/**
 * Once the splash screen knows this install's cloud device, asks for the ticket summary.
 */
public class CloudDeviceLoadListener implements LoadListener<String> {
    private final SplashFragment fragment;

    public CloudDeviceLoadListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(String cloudDeviceId) {
        if (fragment.isAdded()) {
            fragment.requestTicketSummary();
        }
    }
}

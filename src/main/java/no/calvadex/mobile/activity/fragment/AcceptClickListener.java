package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.view.View;

import no.calvadex.mobile.common.network.Network;

/**
 * The terms-of-use button: accepts the terms (if not yet accepted) and closes with RESULT_OK.
 */
public class AcceptClickListener implements View.OnClickListener {
    private final TermsOfUseFragment fragment;

    public AcceptClickListener(TermsOfUseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (!Network.isTermsAccepted(activity)) {
            Network.setTermsAccepted(activity);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}

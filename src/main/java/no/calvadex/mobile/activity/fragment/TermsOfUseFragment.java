/*
 * Shows the terms of use in a web view. The web view is set to UTF-8, adjusted by
 * ConfigurationHelper for the current resource configuration, given the app background colour and
 * loaded from the address in a string resource. A single button under it is labelled according to
 * whether the terms are already accepted. Its clicks go to AcceptClickListener, built with this
 * fragment.
 */
package no.calvadex.mobile.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import no.calvadex.mobile.R;
import no.calvadex.mobile.common.network.Network;
import no.calvadex.mobile.util.ConfigurationHelper;

public class TermsOfUseFragment extends BaseInfoFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.terms_of_use_fragment, container, false);

        WebView webView = root.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        ConfigurationHelper.applyConfiguration(settings, getResources()
                .getConfiguration());

        webView.setBackgroundColor(getResources().getColor(
                R.color.background));
        webView.loadUrl(getString(R.string.terms_of_use_filename));

        Button acceptButton = root.findViewById(R.id.acceptBtn);
        // Once Network reports the terms accepted, the button reads "close"; before that it asks
        // the user to accept.
        acceptButton.setText(Network.isTermsAccepted(getActivity()) ? R.string.close
                : R.string.accept_tou);

        acceptButton.setOnClickListener(new AcceptClickListener(this));

        return root;
    }

}

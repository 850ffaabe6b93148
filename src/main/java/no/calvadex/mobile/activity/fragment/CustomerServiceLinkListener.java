/*
 * A clickable text span that opens the phone dialer with the customer service number from
 * CustomerServiceUri. The dial activity is started from the restore fragment it was built with.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import no.calvadex.mobile.util.CustomerServiceUri;

/**
 * Link in the restore screen's help text: dials customer service.
 */
public class CustomerServiceLinkListener extends ClickableSpan {
    private final RestoreFragment fragment;

    public CustomerServiceLinkListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // ACTION_DIAL only fills in the number in the dialer and leaves placing the call to the
        // user.
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, CustomerServiceUri.getDialUri(widget.getContext())));
    }
}

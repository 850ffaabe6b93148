/*
 * Clickable span in the download screen's text that opens the terms-of-use activity when its text
 * is tapped.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import no.calvadex.mobile.activity.TermsOfUseActivity;

/**
 * Opens the terms of use from the download screen.
 */
public class TermsOfUseLinkSpan extends ClickableSpan {
    private final ConfirmPrePurchasedTicketFragment fragment;

    public TermsOfUseLinkSpan(ConfirmPrePurchasedTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // The intent is built from the tapped widget's context, but the fragment starts it.
        fragment.startActivity(new Intent(widget.getContext(), TermsOfUseActivity.class));
    }
}

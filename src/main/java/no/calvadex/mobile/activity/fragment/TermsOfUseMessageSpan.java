package no.calvadex.mobile.activity.fragment;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Draws the terms-of-use text of the download screen underlined, as a link.
 */
public class TermsOfUseMessageSpan extends CharacterStyle {
    public TermsOfUseMessageSpan(ConfirmPrePurchasedTicketFragment fragment) {
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(true);
    }
}

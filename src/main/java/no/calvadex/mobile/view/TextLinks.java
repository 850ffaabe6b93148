package no.calvadex.mobile.view;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * Puts spans (typically ClickableSpan subclasses) over a whole text, for a text view with
 * LinkMovementMethod.
 */
public final class TextLinks {

    private TextLinks() {
    }

    /** The message span first, the link span over it (the link span gets the taps). */
    public static CharSequence build(String text, Object messageSpan, Object linkSpan) {
        SpannableString result = new SpannableString(text);
        result.setSpan(messageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(linkSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static CharSequence linkify(String text, Object linkSpan) {
        SpannableString result = new SpannableString(text);
        result.setSpan(linkSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}

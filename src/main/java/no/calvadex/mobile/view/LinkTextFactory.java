package no.calvadex.mobile.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Makes a text that is one link: tapping it calls the listener with the text view. The text view
 * needs LinkMovementMethod.
 */
public final class LinkTextFactory {

    private LinkTextFactory() {
    }

    public static CharSequence create(String text, View.OnClickListener listener) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static CharSequence createLinkText(String text, View.OnClickListener listener) {
        return create(text, listener);
    }
}

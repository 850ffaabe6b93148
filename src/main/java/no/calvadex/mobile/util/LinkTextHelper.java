package no.calvadex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

/**
 * Links in text views, and the measuring/scrolling that keeps buttons and expanded details in
 * view.
 */
public final class LinkTextHelper {

    private LinkTextHelper() {
    }

    /** Makes the web addresses in the text clickable. */
    public static void applyLinks(TextView textView, Context context) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Underlines the view's text and opens url in the browser on click. */
    public static void setLink(View view, String url) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        view.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    /** Sets the card's elevation in dp. */
    public static void applyStyle(CardView card, int elevationDp) {
        card.setCardElevation(ConfigurationHelper.dpToPx(card.getContext(), elevationDp));
    }

    /** The width the button needs for its current text. */
    public static int measureWidth(Button button, FragmentActivity activity) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(unspecified, unspecified);
        return button.getMeasuredWidth();
    }

    /** Whether the view is at least partly inside the visible part of the target's scroll view. */
    public static boolean isViewVisible(FragmentActivity activity, ScrollTarget target, View view) {
        if (target.scrollView == null) {
            return true;
        }
        Rect visible = new Rect();
        target.scrollView.getHitRect(visible);
        return view.getLocalVisibleRect(visible);
    }

    /** Scrolls so the bottom of the view comes into sight. */
    public static void scrollToView(FragmentActivity activity, ScrollView scrollView, View view) {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, view.getBottom());
        }
    }

    /** Where the target's scroll view is scrolled to (target) and where the button lies (top, bottom). */
    public static class ScrollPosition {
        public final int target;
        public final int top;
        public final int bottom;

        public ScrollPosition(FragmentActivity activity, ScrollTarget scrollTarget, Button button) {
            target = scrollTarget.scrollView == null ? 0 : scrollTarget.scrollView.getScrollY();
            top = button.getTop();
            bottom = button.getBottom();
        }
    }
}

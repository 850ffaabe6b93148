/*
 * Builds a notification card by inflating its layout into itself. When the card comes from XML, it
 * fills the icon, message, title and button texts from attributes and hides each part whose
 * attribute is absent. Code can later reveal parts with the chained with*() calls, set texts and
 * listeners, or hide the icon and message through compact(). The listener aliases route to the
 * same two buttons, so an alias replaces a listener set under another name for that button.
 */
package no.calvadex.mobile.view.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;

/**
 * A notification card: icon, title, message and two buttons (positive: add / read more;
 * negative: dismiss / do not show again). From XML it reads android:icon, android:text (message),
 * android:title, android:positiveButtonText and android:negativeButtonText. The with*() calls
 * show a part; COMPACT shrinks the card to its title and buttons.
 */
public class CardNotificationPanel extends LinearLayout {

    /** Card layout: COMPACT hides icon and message. */
    public enum Layout { COMPACT }

    /** Same as Layout, under the name other screens use. */
    public enum CompactMode { COMPACT }

    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final View buttons;
    private final Button positive;
    private final Button negative;

    public CardNotificationPanel(Context context) {
        this(context, null);
    }

    public CardNotificationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // card and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.card_notification_panel, this, true);
        icon = findViewById(R.id.card_icon_img);
        title = findViewById(R.id.card_title_txt);
        message = findViewById(R.id.card_message_txt);
        buttons = findViewById(R.id.card_buttons_grp);
        positive = findViewById(R.id.card_positive_btn);
        negative = findViewById(R.id.card_negative_btn);
        // Without attrs, as when built in code, every part keeps the visibility the inflated
        // layout gives it.
        if (attrs != null) {
            // Attribute ids in ascending order.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.icon,
                    android.R.attr.text, android.R.attr.title, android.R.attr.positiveButtonText,
                    android.R.attr.negativeButtonText});
            // Indexes follow the array above: 0 is the icon, 1 the text used as message, 2 the
            // title, and 3 and 4 the button texts.
            Drawable d = a.getDrawable(0);
            icon.setImageDrawable(d);
            // The icon shows only when a drawable resolved; an absent attribute gives null.
            showIf(icon, d != null);
            message.setText(a.getText(1));
            showIf(message, a.hasValue(1));
            title.setText(a.getText(2));
            showIf(title, a.hasValue(2));
            positive.setText(a.getText(3));
            negative.setText(a.getText(4));
            // The button row shows when either text is set; with only positiveButtonText, the
            // negative button stays in the row with no text.
            showIf(buttons, a.hasValue(3) || a.hasValue(4));
            // Returns the TypedArray to the pool, so it must come after the last read.
            a.recycle();
        }
    }

    private static void showIf(View view, boolean show) {
        view.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Returns this card, so a chain can start with builder().
     */
    public CardNotificationPanel builder() {
        return this;
    }

    /**
     * The with*() calls only make a part visible and set no content, so its text must come from
     * XML or a setter.
     */
    public CardNotificationPanel withIcon() {
        icon.setVisibility(VISIBLE);
        return this;
    }

    public CardNotificationPanel withTitle() {
        title.setVisibility(VISIBLE);
        return this;
    }

    public CardNotificationPanel withMessage() {
        message.setVisibility(VISIBLE);
        return this;
    }

    public CardNotificationPanel withButtons() {
        buttons.setVisibility(VISIBLE);
        return this;
    }

    public CardNotificationPanel withActions() {
        return withButtons();
    }

    public CardNotificationPanel setButtonTexts(int positiveRes, int negativeRes) {
        positive.setText(positiveRes);
        negative.setText(negativeRes);
        return this;
    }

    /**
     * Unlike withMessage, this sets the text and shows the message in one step.
     */
    public void setMessage(String text) {
        message.setText(text);
        message.setVisibility(VISIBLE);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    /**
     * Sets the positive button's listener, as setOnInfoClickListener does, so whichever of the two
     * is called later wins.
     */
    public void setOnAddClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }

    public void setOnDismissClickListener(View.OnClickListener listener) {
        setNegativeClickListener(listener);
    }

    public void setOnInfoClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }

    public void setOnDoNotShowAgainListener(View.OnClickListener listener) {
        setNegativeClickListener(listener);
    }

    /**
     * The argument is not read; each enum has only COMPACT, so any call compacts the card, even
     * with null.
     */
    public void setLayout(Layout layout) {
        compact();
    }

    public void setMode(CompactMode mode) {
        compact();
    }

    /**
     * Only the icon and message are hidden; the title and buttons keep their visibility, and
     * withIcon, withMessage or setMessage show the hidden parts again.
     */
    private void compact() {
        icon.setVisibility(GONE);
        message.setVisibility(GONE);
    }
}

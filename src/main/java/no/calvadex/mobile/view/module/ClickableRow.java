package no.calvadex.mobile.view.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;

/**
 * A tappable settings/action row: optional icon, title (label), subtitle, value on the right, an
 * optional check box and a progress indicator, with optional top and bottom dividers.
 * From XML it reads android:title, android:checkable and android:checked.
 */
public class ClickableRow extends LinearLayout {

    /** The icon slot at the start of the row (GONE until used). */
    public final ImageView icon;
    /** Whether the label is drawn bold; applied when the row is attached. */
    public boolean bold;
    /** When false the row cannot be tapped while it shows progress. */
    public boolean inProgressInteractionEnabled = true;

    private final TextView title;
    private final TextView subtitle;
    private final TextView value;
    private final CheckBox check;
    private final View progress;
    private final View topDivider;
    private final View bottomDivider;
    private Bundle bundle;
    private boolean first;
    private boolean dividerVisible;

    public ClickableRow(Context context) {
        this(context, null);
    }

    public ClickableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.clickable_row, this, true);
        icon = findViewById(R.id.row_icon);
        title = findViewById(R.id.row_title_txt);
        subtitle = findViewById(R.id.row_subtitle_txt);
        value = findViewById(R.id.row_value_txt);
        check = findViewById(R.id.row_check);
        progress = findViewById(R.id.row_progress);
        topDivider = findViewById(R.id.row_top_divider);
        bottomDivider = findViewById(R.id.row_bottom_divider);
        if (attrs != null) {
            // Attribute ids must be in ascending order: checked < title < checkable.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.checked, android.R.attr.title, android.R.attr.checkable});
            check.setChecked(a.getBoolean(0, false));
            title.setText(a.getText(1));
            check.setVisibility(a.getBoolean(2, false) ? VISIBLE : GONE);
            a.recycle();
        }
    }

    /** The ClickableRow the view is or lies in, or null. */
    public static ClickableRow from(View view) {
        View v = view;
        while (v != null && !(v instanceof ClickableRow)) {
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return (ClickableRow) v;
    }

    public ClickableRow setTitle(String text) {
        title.setText(text);
        return this;
    }

    public void setTitleRes(int resId) {
        title.setText(resId);
    }

    public void setLabel(int resId) {
        title.setText(resId);
    }

    public void setLabelColor(int color) {
        title.setTextColor(color);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setValue(CharSequence text) {
        value.setText(text);
        value.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        check.setVisibility(VISIBLE);
        check.setChecked(checked);
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    public void toggle() {
        setChecked(!check.isChecked());
    }

    /** Shows or hides the progress indicator in place of the value and check box. */
    public void setInProgress(boolean inProgress) {
        progress.setVisibility(inProgress ? VISIBLE : GONE);
        if (!inProgressInteractionEnabled) {
            setEnabled(!inProgress);
        }
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomDividerVisible(boolean visible) {
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The first row of a list has no divider above it. */
    public ClickableRow setFirst(boolean first) {
        this.first = first;
        setTopDividerVisible(dividerVisible && !first);
        return this;
    }

    /** Whether a divider separates this row from the one above (never for the first row). */
    public ClickableRow setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
        setTopDividerVisible(visible && !first);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        title.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}

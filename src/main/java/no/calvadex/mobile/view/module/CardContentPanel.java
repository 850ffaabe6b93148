package no.calvadex.mobile.view.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical card: its content comes from XML, action rows (ClickableRow) are added below it with
 * setButtons, and a progress bar at the bottom shows while the card's data loads.
 */
public class CardContentPanel extends LinearLayout {

    private final List<View> buttons = new ArrayList<>();
    private ProgressBar progress;

    public CardContentPanel(Context context) {
        this(context, null);
    }

    public CardContentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Replaces the action rows, each with a divider above it. */
    public void setButtons(ClickableRow... rows) {
        for (View old : buttons) {
            removeView(old);
        }
        buttons.clear();
        for (ClickableRow row : rows) {
            row.setTopDividerVisible(true);
            addView(row);
            buttons.add(row);
        }
    }

    public void setInProgress(boolean inProgress) {
        if (progress == null) {
            progress = new ProgressBar(getContext());
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        progress.setVisibility(inProgress ? VISIBLE : GONE);
    }
}

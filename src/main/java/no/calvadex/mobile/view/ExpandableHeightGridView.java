/*
 * A GridView that, when expanded, measures itself to the full height of all its rows instead of
 * the height its parent offers; otherwise it measures like a plain GridView.
 */
package no.calvadex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	/**
	 * False by default, so the normal measure path is used until setExpanded(true) is called.
	 */
	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (expanded) {
			// Calculate entire height by providing a very large height hint.
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold.
			final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			final ViewGroup.LayoutParams params = this.getLayoutParams();

			// Writes the full measured height into the layout params so later layout passes keep
			// it; the params are used without a null check, so the view must already have layout
			// params when it is measured expanded.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}

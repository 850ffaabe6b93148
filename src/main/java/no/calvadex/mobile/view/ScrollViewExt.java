package no.calvadex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to a listener.
 */
public class ScrollViewExt extends ScrollView {

    /** Called on each scroll change with the new and old scroll positions. */
    public interface OnScrollListener {
        void onScrollChanged(ScrollViewExt view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollListener listener;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}

/*
 * A LinearLayout that inflates the from, to and via text rows and reads a reverse_from_to_icon XML
 * attribute. Showing the reverse icon gives the three text views 50dp of right padding; hiding it
 * sets that padding to zero.
 */
package no.calvadex.mobile.view.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ConfigurationHelper;

public class FromToViaLayout extends LinearLayout {

    public FromToViaLayout(Context context) {
        // Passing null attributes makes obtainStyledAttributes fall back to defaults, so the
        // reverse icon starts hidden.
        this(context, null);
    }

    public FromToViaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children must be attached here first, because setReverseFromToIcon looks them up by
        // id.
        inflater.inflate(R.layout.from_to_via_layout, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.reverse_from_to_icon});
        boolean reverseFromToIcon = a.getBoolean(0, false);
        a.recycle();

        setReverseFromToIcon(reverseFromToIcon);
    }

    public void setReverseFromToIcon(boolean reverseFromToIcon) {
        final int rightPadding = ConfigurationHelper.dpToPx(getContext(), reverseFromToIcon ? 50 : 0);

        setRightPadding(findViewById(R.id.fromStopTxt), rightPadding);
        setRightPadding(findViewById(R.id.toStopTxt), rightPadding);
        setRightPadding(findViewById(R.id.viaZonesTxt), rightPadding);

        findViewById(R.id.reverse_from_to_img).setVisibility(reverseFromToIcon ? View.VISIBLE : View.GONE);
    }

    private static void setRightPadding(View view, int padding) {
        // Sets all four sides, so any left, top or bottom padding from XML is reset to zero.
        view.setPadding(0, 0, padding, 0);
    }

}

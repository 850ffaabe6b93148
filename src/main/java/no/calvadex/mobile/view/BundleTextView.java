/*
 * A TextView that also holds a Bundle, set and read through its accessors, so key-value data can
 * travel with the view.
 */
package no.calvadex.mobile.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

public class BundleTextView extends TextView {

	/**
	 * Starts null, and getBundle returns null until setBundle is called.
	 */
	private Bundle bundle;
	
	public BundleTextView(Context context) {
		super(context);
	}
	
	public BundleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BundleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Bundle getBundle() {
		return bundle;
	}
	
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}

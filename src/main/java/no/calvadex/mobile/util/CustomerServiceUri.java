package no.calvadex.mobile.util;

import android.content.Context;
import android.net.Uri;

import no.calvadex.mobile.R;

/**
 * The customer service phone number as a tel: URI, for ACTION_DIAL.
 */
public final class CustomerServiceUri {

    private CustomerServiceUri() {
    }

    public static Uri getDialUri(Context context) {
        String number = context.getString(R.string.owner_phone_number_pretty_format).replaceAll(" ", "");
        return Uri.parse("tel:" + number);
    }

    /** Same as {@link #getDialUri}. */
    public static Uri create(Context context) {
        return getDialUri(context);
    }
}

package no.calvadex.mobile.common.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.error.request.ServerRequest;

/**
 * Holds the server request of a screen and a status row for it in the screen's layout; the row
 * is hidden while there is nothing to report.
 */
public class ServiceHelper {
    public final View view;
    final ServerRequest request;

    public ServiceHelper(Fragment fragment, ServerRequest request) {
        this.request = request;
        TextView status = new TextView(fragment.requireContext());
        status.setVisibility(View.GONE);
        view = status;
    }
}

package no.calvadex.mobile.activity.fragment;

import android.view.View;

import no.calvadex.mobile.R;

/**
 * Header of the restore screen's backup section: opens the section and closes the manual one.
 */
public class AutomaticHeaderClickListener implements View.OnClickListener {
    private final RestoreFragment fragment;

    public AutomaticHeaderClickListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View root = fragment.getView();
        if (root != null) {
            root.findViewById(R.id.automatic_root_grp).setVisibility(View.VISIBLE);
            fragment.setManualExpanded(root.findViewById(R.id.manual_root_grp), false);
        }
    }
}

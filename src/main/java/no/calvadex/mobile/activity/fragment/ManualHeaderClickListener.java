package no.calvadex.mobile.activity.fragment;

import android.view.View;

import no.calvadex.mobile.R;

/**
 * Header of the restore screen's manual section (app id and password): opens or closes it.
 */
public class ManualHeaderClickListener implements View.OnClickListener {
    private final RestoreFragment fragment;

    public ManualHeaderClickListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View root = fragment.getView();
        if (root != null) {
            View manual = root.findViewById(R.id.manual_root_grp);
            fragment.setManualExpanded(manual, manual.getVisibility() != View.VISIBLE);
        }
    }
}

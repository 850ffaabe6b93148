package no.calvadex.mobile.model.restore;

import android.os.Bundle;

/** The restore outcome as the restore service reports it; the same Bundle as {@link RestoreSummary}. */
public class ReconstructSummary extends RestoreSummary {

    public ReconstructSummary(Bundle bundle) {
        super(bundle);
    }
}

package no.calvadex.mobile.model.restore;

/** Where restored tickets come from: a stored cloud backup, or an app id and password typed in. */
public enum ReconstructMode {
    AUTOMATIC, MANUALLY
}

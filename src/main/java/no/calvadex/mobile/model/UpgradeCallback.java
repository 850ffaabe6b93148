package no.calvadex.mobile.model;

/**
 * Receives the progress of a database upgrade: its start, and how many stored tickets have been
 * re-encrypted so far.
 */
public interface UpgradeCallback {
    void onUpgradeStart();

    /** {@code done} of {@code total} items are migrated. */
    void onProgress(int done, int total);
}

package no.calvadex.mobile.loader;

/**
 * How a cached server value is fetched.
 */
public final class UpdateModes {

    private UpdateModes() {
    }

    public enum UpdateMode {
        /** The stored value while it is fresh, else a new one from the server. */
        NORMAL_UPDATED,
        /** A new value from the server; the stored one if the server cannot be reached. */
        WITH_FALLBACK
    }

    /** The same modes under their short name. */
    public static final class Mode {
        public static final UpdateMode NORMAL_UPDATED = UpdateMode.NORMAL_UPDATED;
        public static final UpdateMode WITH_FALLBACK = UpdateMode.WITH_FALLBACK;

        private Mode() {
        }
    }
}

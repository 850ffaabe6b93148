package no.calvadex.mobile.model.validity;

import no.calvadex.mobile.R;

/** The lead text of a validity line, in singular (one zone) and plural form. */
public enum ValidityLabel {
    VALID_IN(R.string.valid_in_zone_singular_cap, R.string.valid_in_zone_plural_cap);

    public final int singular;
    public final int plural;

    ValidityLabel(int singular, int plural) {
        this.singular = singular;
        this.plural = plural;
    }

    /** The string resource for {@code count} zones. */
    public int forCount(int count) {
        return count == 1 ? singular : plural;
    }
}

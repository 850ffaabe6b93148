package no.calvadex.mobile.repository.purchase;

import android.os.Bundle;

/**
 * Where a ticket purchase was started from (kept with the purchase for statistics).
 */
public enum TicketOrigin {
    FRONT_BUTTON,
    DETAILS_PAGE,
    NOTIFICATION_PAGE,
    NOTIFICATION_DIRECT;

    /** Request code under which a purchase from this origin is retried (offline snackbar). */
    public static final int RETRY_REQUEST_CODE = 4048;

    public static final Companion Companion = new Companion();

    public int getKey() {
        return RETRY_REQUEST_CODE;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ticketOrigin", name());
        return bundle;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The origin a toBundle() Bundle holds; NOTIFICATION_PAGE when it holds none. */
        public TicketOrigin fromBundle(Bundle bundle) {
            String name = bundle == null ? null : bundle.getString("ticketOrigin");
            return name == null ? NOTIFICATION_PAGE : valueOf(name);
        }
    }
}

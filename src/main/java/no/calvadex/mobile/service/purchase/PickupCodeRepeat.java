package no.calvadex.mobile.service.purchase;

import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.repository.purchase.TicketOrigin;

/**
 * A request to buy a pickup code's ticket again, with where it was started from.
 */
public class PickupCodeRepeat {
    public final PickupCodePurchase purchase;
    public final TicketOrigin origin;

    public PickupCodeRepeat(PickupCodePurchase purchase, TicketOrigin origin) {
        this.purchase = purchase;
        this.origin = origin;
    }
}

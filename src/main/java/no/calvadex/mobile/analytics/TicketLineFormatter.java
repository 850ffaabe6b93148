/*
 * Function1 of arity one that turns a TicketItem into its count, a space and its traveller type's
 * display name; trackTicketViewed uses it.
 */
package no.calvadex.mobile.analytics;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import no.calvadex.mobile.model.cache.data.products.TravellerType;
import no.calvadex.mobile.model.room.TicketItem;

final class TicketLineFormatter extends Lambda implements Function1 {
    public static final TicketLineFormatter INSTANCE = new TicketLineFormatter();

    @Override
    public final Object invoke(Object obj) {
        TicketItem ticketItem = (TicketItem) obj;
        StringBuilder sb = new StringBuilder().append(ticketItem.getCount()).append(' ');
        TravellerType travellerType = ticketItem.getTravellerType();
        // A null traveller type appends the text null, so a count of 3 gives 3 null.
        return sb.append(travellerType == null ? null : travellerType.displayName(false, ticketItem.getCount())).toString();
    }

    TicketLineFormatter() {
        super(1);
    }
}

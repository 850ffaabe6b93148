package no.calvadex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketRouteActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketTravelersActivity;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketRouteActivity;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.activity.fragment.RenewTicketFragment;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.model.TicketItem;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.StopSelection;
import no.calvadex.mobile.model.TicketProduct;
import no.calvadex.mobile.model.room.Ticket;

/**
 * Intents that open the app's screens. Ticket screens get the ticket under "AbstractTicket" and
 * the ticket machine's state under "RecreateTicketMachineStatus".
 */
public final class IntentFactory {

    private static final String TICKET = "AbstractTicket";
    private static final String STATUS = "RecreateTicketMachineStatus";

    private IntentFactory() {
    }

    /** The home screen on the given section; clearTop drops the screens above an existing one. */
    public static Intent createMainIntent(Context context, int section, boolean clearTop, Bundle args) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SECTION, section);
        if (args != null) {
            intent.putExtra(MainActivity.EXTRA_ARGS, args);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * The ticket machine of a product. The additional ticket's machine gets a new ticket whose
     * items are the user's stored tickets valid now (one item per ticket, counting its travellers).
     */
    public static Intent createProductIntent(Context context, TicketProduct product) {
        Class<?> screen;
        if (product.id == TicketProduct.SEASON_TICKET.id) {
            // The route step comes first: the product step needs its routes and prices.
            screen = TicketMachineSeasonTicketRouteActivity.class;
        } else if (product.id == TicketProduct.ADDITIONAL_TICKET.id) {
            List<TicketItem> items = new ArrayList<>();
            for (AbstractTicket owned : new TicketRepository(context).loadTickets()) {
                if (owned.isValidAt(Clock.now())) {
                    TicketCounts counts = owned.getTravelerCounts();
                    items.add(new TicketItem(owned.id, counts.getCount(TicketCounts.ADULTS)
                            + counts.getCount(TicketCounts.CHILDREN), null, 0));
                }
            }
            AdditionalTicket ticket = new AdditionalTicket();
            ticket.items = items.toArray(new TicketItem[0]);
            ticket.ticketItems = ticket.items;
            return new Intent(context, TicketMachineAdditionalTicketRouteActivity.class)
                    .putExtra(TICKET, ticket.toBundle());
        } else {
            screen = TicketMachineSingleJourneyActivity.class;
        }
        return new Intent(context, screen);
    }

    /**
     * The renew screen for a ticket (an AbstractTicket Bundle), as the stored Ticket of its order
     * (the ticket id), with the date the renewal starts when one is given.
     */
    public static Intent createRenewIntent(Context context, Bundle ticket, Long renewalDate) {
        AbstractTicket renewed = AbstractTicket.fromBundle(ticket);
        JSONObject json = renewed.toJson();
        try {
            json.put("orderId", String.valueOf(renewed.id))
                    .put("productName", renewed.product == null ? null : renewed.product.name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = RenewTicketFragment.createActivityIntent(context, new Ticket(json),
                RenewTicketFragment.RenewMode.NONE);
        if (renewalDate != null) {
            intent.putExtra("renewalDate", renewalDate.longValue());
        }
        return intent;
    }

    /** Season ticket route/zones, for changing a season ticket. */
    public static Intent createSeasonTicketIntent(Context context, SeasonTicket ticket, Bundle recreateStatus) {
        Intent intent = new Intent(context, TicketMachineSeasonTicketRouteActivity.class);
        intent.putExtra(TICKET, ticket.toBundle());
        if (recreateStatus != null) {
            intent.putExtra(STATUS, recreateStatus);
        }
        return intent;
    }

    /** The additional-ticket machine again, for the ticket the add-on belongs to. */
    public static Intent createTicketMachineIntent(Context context, RecreateStatus status, AbstractTicket originalTicket) {
        Intent intent = new Intent(context, TicketMachineAdditionalTicketRouteActivity.class);
        if (originalTicket != null) {
            intent.putExtra(TICKET, originalTicket.toBundle());
        }
        if (status != null) {
            intent.putExtra(STATUS, status.toBundle());
        }
        return intent;
    }

    /** The additional-ticket machine restarted from a saved state for a ticket id. */
    public static Intent createRecreateIntent(Context context, RecreateStatus status, long ticketId) {
        Intent intent = new Intent(context, TicketMachineAdditionalTicketRouteActivity.class);
        intent.putExtra("ticketId", ticketId);
        if (status != null) {
            intent.putExtra(STATUS, status.toBundle());
        }
        return intent;
    }

    /** A point-to-point ticket for the chosen stops and route. */
    public static Intent createRouteTicketIntent(Context context, StopSelection selection, TicketProduct.Kind kind) {
        Intent intent = new Intent(context, TicketMachineSingleJourneyActivity.class);
        intent.putExtra(STATUS, selection.toBundle());
        if (kind != null) {
            intent.putExtra("count", kind.getCount());
        }
        return intent;
    }

    /** A product that makes one ticket: straight to confirm. */
    public static Intent createSingleTicketIntent(Context context, AbstractTicket ticket, Bundle extras, Bundle selection) {
        Intent intent = createPaymentIntent(context, ticket, selection);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** A product that makes several tickets: choose the travellers first. */
    public static Intent createTicketListIntent(Context context, AbstractTicket ticket, Bundle selection) {
        Intent intent = new Intent(context, TicketMachineAdditionalTicketTravelersActivity.class);
        intent.putExtra(TICKET, ticket.toBundle());
        intent.putExtra(STATUS, selection);
        return intent;
    }

    /** Confirm and pay. */
    public static Intent createPaymentIntent(Context context, AbstractTicket ticket, Bundle selection) {
        Intent intent = new Intent(context, ConfirmTicketActivity.class);
        intent.putExtra(TICKET, ticket.toBundle());
        intent.putExtra(STATUS, selection);
        return intent;
    }

    /** The details of a (downloaded) ticket, with the service error if one came with it. */
    public static Intent createTicketDetailsIntent(Context context, Bundle ticket, Bundle extras, Bundle serviceException) {
        Intent intent = new Intent(context, ViewTicketActivity.class);
        intent.putExtra(TICKET, ticket);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (serviceException != null) {
            intent.putExtra("serviceException", serviceException);
        }
        return intent;
    }
}

package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.view.View;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.ProductPrice;
import no.calvadex.mobile.model.RouteAlternative;
import no.calvadex.mobile.model.TicketProduct;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.BundleTextView;

/**
 * A season ticket product row: sets the ticket's product, period and the chosen route's zones
 * from the chosen product and goes on to the confirm screen with the ticket and the price table.
 */
public class SeasonProductClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketProductFragment fragment;

    public SeasonProductClickListener(TicketMachineSeasonTicketProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View row) {
        ProductPrice chosen = new ProductPrice(((BundleTextView) row.findViewById(R.id.productLbl)).getBundle());
        fragment.seasonTicket.period = fragment.seasonTicketData.getPeriod(chosen.productId, chosen.profileId);
        fragment.seasonTicket.product = new TicketProduct(Integer.parseInt(chosen.productId),
                fragment.seasonTicketData.getDescription(chosen.descriptionKey));
        RouteAlternative route = fragment.routes.getSelected();
        fragment.seasonTicket.zones = route.zoneCount;
        fragment.seasonTicket.fromZone = route.product.fromZone;
        fragment.seasonTicket.toZone = route.product.toZone;
        Intent intent = IntentFactory.createPaymentIntent(row.getContext(), fragment.seasonTicket, null);
        intent.putExtra("SeasonTicketData", fragment.seasonTicketData.toBundle());
        fragment.startActivity(intent);
    }
}

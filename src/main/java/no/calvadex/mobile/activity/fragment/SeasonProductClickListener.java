package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.view.View;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.ProductPrice;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.view.BundleTextView;

/**
 * A season ticket product row: sets the ticket's period from the chosen product and goes on to
 * the confirm screen with the ticket and the price table.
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
        Intent intent = IntentFactory.createPaymentIntent(row.getContext(), fragment.seasonTicket, null);
        intent.putExtra("SeasonTicketData", fragment.seasonTicketData.toBundle());
        fragment.startActivity(intent);
    }
}

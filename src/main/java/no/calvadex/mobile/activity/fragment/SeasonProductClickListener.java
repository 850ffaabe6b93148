package no.calvadex.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketRouteActivity;
import no.calvadex.mobile.view.BundleTextView;

/**
 * A season ticket product row: goes on to the route step with the ticket and the chosen product.
 */
public class SeasonProductClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketProductFragment fragment;

    public SeasonProductClickListener(TicketMachineSeasonTicketProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View row) {
        Intent intent = new Intent(row.getContext(), TicketMachineSeasonTicketRouteActivity.class);
        Bundle extras = fragment.getActivity().getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("AbstractTicket", fragment.seasonTicket.toBundle());
        intent.putExtra("ProductPrice", ((BundleTextView) row.findViewById(R.id.productLbl)).getBundle());
        if (fragment.seasonTicketData != null) {
            intent.putExtra("SeasonTicketData", fragment.seasonTicketData.toBundle());
        }
        fragment.startActivity(intent);
    }
}

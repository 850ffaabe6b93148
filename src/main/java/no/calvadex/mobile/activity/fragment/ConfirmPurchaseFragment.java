/*
 * Shows a fixed info text and lets the base ticket screen pay for the ticket described by a
 * purchase JSON object. createActivityIntent turns the JSON into a string extra. layout reads it
 * back from its arguments under the same key and builds the ticket from it. getTicket and getPrice
 * then give the base class what it charges for. Changing the ticket or going back closes the
 * activity, and the price-update and refresh hooks do nothing.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.ConfirmPurchaseActivity;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.repository.purchase.PurchaseDetails;

/**
 * Confirms a purchase (e.g. a renewal): the server's purchase offer ("PurchaseDetails", its JSON
 * text) names the ticket and its price; pay buys that ticket through the base confirm screen.
 */
public class ConfirmPurchaseFragment extends BaseTicketFragment {
    /**
     * Key shared by the intent extra written in createActivityIntent and the arguments read in
     * layout.
     */
    private static final String PURCHASE_DETAILS = "PurchaseDetails";
    private JSONObject purchase;
    private AbstractTicket ticket;

    public static Intent createActivityIntent(Context context, PurchaseDetails details) {
        return new Intent(context, ConfirmPurchaseActivity.class).putExtra(PURCHASE_DETAILS, details.json.toString());
    }

    @Override
    protected View layout(ViewGroup container, Bundle arguments, Bundle savedInstanceState) {
        try {
            // purchase and ticket are only set here, so layout must run before getTicket, getPrice
            // or onUpdatePayButton are used.
            purchase = new JSONObject(arguments.getString(PURCHASE_DETAILS));
        } catch (JSONException e) {
            // A malformed extra is turned into an unchecked exception, so the screen fails at
            // layout instead of running with a null purchase.
            throw new IllegalArgumentException(e);
        }
        ticket = AbstractTicket.fromJson(purchase);
        TextView info = new TextView(container.getContext());
        info.setText(R.string.confirm_purchase_info);
        return info;
    }

    @Override
    protected AbstractTicket getTicket() {
        return ticket;
    }

    @Override
    protected double getPrice() {
        // optDouble returns NaN when "price" is missing or is not a number.
        return purchase.optDouble("price");
    }

    @Override
    protected String getScreenName() {
        return "ConfirmPurchaseFragment";
    }

    @Override
    protected void onChangeTicket(Bundle arguments) {
        getActivity().finish();
    }

    @Override
    protected void onNavigateBack(Bundle arguments) {
        getActivity().finish();
    }

    @Override
    protected void onUpdatePayButton(Button payBtn) {
        // The pay button stays disabled when AbstractTicket.fromJson gave no ticket.
        payBtn.setEnabled(ticket != null);
    }

    @Override
    protected void onUpdatePrices() {
    }

    @Override
    protected void onRefresh() {
    }
}

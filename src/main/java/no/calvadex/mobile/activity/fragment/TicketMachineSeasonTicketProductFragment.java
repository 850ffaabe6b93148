/*
 * Shows the season ticket products a user can pick for a route, grouped by traveler type with
 * prices. onCreateView reads the ticket and season ticket data from the intent extras, and the
 * routes from saved state or from the ticket machine status in the extras. It finishes the
 * activity if any of these is missing. updateRoutesVisibility then picks the layout: two buttons
 * when the route has via alternatives but none is chosen, tabs plus products once one is chosen,
 * and products alone when there are no alternatives. Routes are saved with the instance state so
 * the chosen alternative survives recreation.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.helper.TravelerTypes;
import no.calvadex.mobile.model.ProductGroup;
import no.calvadex.mobile.model.ProductPrice;
import no.calvadex.mobile.model.RouteOption;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.model.SeasonTicketProduct;
import no.calvadex.mobile.model.TicketMachineStatus;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.PriceFormatter;
import no.calvadex.mobile.util.TabStyler;
import no.calvadex.mobile.view.BundleTextView;

/**
 * Implements the screen from which the user picks the correct season ticket.
 */
public class TicketMachineSeasonTicketProductFragment extends BaseTicketListFragment {

    // Components
    private LayoutInflater inflater;
    /**
     * A single instance is shared by every product row, created in onCreate before any row exists.
     */
    private View.OnClickListener itemClickListener;

    // State
    SeasonTicket seasonTicket;
    Routes routes;
    SeasonTicketData seasonTicketData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackView(getActivity(), "seasonTicketType");

        // Rows are inflated with this application-context inflater. Inside onCreateView the
        // parameter of the same name hides this field.
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
        itemClickListener = new SeasonProductClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ticket_machine_season_ticket_product_fragment, container, false);
        Bundle data = getActivity().getIntent().getExtras();

        // SeasonTicket
        seasonTicket = new SeasonTicket(data.getBundle("AbstractTicket"));

        // Routes
        if (savedInstanceState != null && savedInstanceState.containsKey("Routes")) {
            routes = new Routes(savedInstanceState.getBundle("Routes"));
        } else {
            routes = TicketMachineStatus.fromBundle(data.getBundle("RecreateTicketMachineStatus")).getRoutes();
        }

        // SeasonTicketData
        try {
            this.seasonTicketData = new SeasonTicketData(data.getBundle("SeasonTicketData"));
        } catch (Exception e) {
            // Unreadable data leaves the field null, which ends the screen below.
        }

        // Validate
        if (seasonTicket == null || routes == null || seasonTicketData == null) {
            getActivity().finish();
            return rootView;
        }

        updateRoutesVisibility(rootView);

        // View is ready to be drawn
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("Routes", routes.toBundle());
    }

    /**
     * Shows the route alternatives and, when a route is selected, its products.
     */
    private void updateRoutesVisibility(ViewGroup rootView) {
        // The visibility lines below give three states. Without alternatives, only the zone text
        // shows. With alternatives and none chosen, the description and both buttons show. With
        // one chosen, the description, zone text and tab group show.
        boolean hasRoutes = routes.hasViaAlternatives();
        boolean hasSingleRoutes = hasRoutes && routes.getSelectedProduct() != null;

        rootView.findViewById(R.id.routes_desc_txt).setVisibility(hasRoutes ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.zoneDescTxt).setVisibility(hasRoutes && hasSingleRoutes == false ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.via_alt_tab_grp).setVisibility(hasRoutes && hasSingleRoutes ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.via_alt1_btn).setVisibility(hasRoutes && hasSingleRoutes == false ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.via_alt2_btn).setVisibility(hasRoutes && hasSingleRoutes == false ? View.VISIBLE : View.GONE);

        if (hasRoutes) {
            ((TextView) rootView.findViewById(R.id.routes_desc_txt)).setText(routes.description);

            if (hasSingleRoutes == false) {
                final RouteOption[] alternatives = routes.alternatives;
                final Button viaAlt1Btn = rootView.findViewById(R.id.via_alt1_btn);
                final Button viaAlt2Btn = rootView.findViewById(R.id.via_alt2_btn);
                // Indexes 0 and 1 are read, so alternatives must hold at least two entries; only
                // the first two are offered.
                viaAlt1Btn.setText(alternatives[0].getLabel());
                viaAlt2Btn.setText(alternatives[1].getLabel());
                viaAlt1Btn.setOnClickListener(new ViaAlt1ButtonClickListener(this));
                viaAlt2Btn.setOnClickListener(new ViaAlt2ButtonClickListener(this));

            } else {
                // Once an alternative is chosen, the tabs replace the buttons. The product list is
                // built for the chosen product, and the tabs are styled by selectedIndex.
                final RouteOption[] alternatives = routes.alternatives;
                final TextView viaAlt1TabTxt = rootView.findViewById(R.id.via_alt1_tab_txt);
                viaAlt1TabTxt.setText(alternatives[0].getLabel());
                viaAlt1TabTxt.setOnClickListener(new ViaAlt1TabClickListener(this));
                final TextView viaAlt2TabTxt = rootView.findViewById(R.id.via_alt2_tab_txt);
                viaAlt2TabTxt.setText(alternatives[1].getLabel());
                viaAlt2TabTxt.setOnClickListener(new ViaAlt2TabClickListener(this));

                populateProfileElements(rootView);
                updateTabVisibility(rootView);
                updateZoneDescription(rootView);
            }
        } else {
            // Without via alternatives, routes.getSelectedProduct() is the single product the list
            // and zone text are built from.
            populateProfileElements(rootView);
            updateZoneDescription(rootView);
        }
    }

    /**
     * Updates the shown prices and product data of the selected route.
     */
    private void updateProductPrices(View rootView) {
        Context appCtx = getActivity().getApplicationContext();
        if (routes.getSelectedProduct() != null) {
            ProductGroup[] groups = routes.getSelectedProduct().productGroups;
            for (ProductGroup pg : groups) {
                for (ProductPrice pp : pg.prices) {
                    Double productPrice = seasonTicketData.getPrice(pp.productId, pp.profileId);
                    TextView priceText = rootView.findViewWithTag(priceViewTag(pp));
                    if (priceText != null) {
                        priceText.setText(PriceFormatter.format(productPrice != null ? productPrice.doubleValue() : 0.0, appCtx));
                    }
                    BundleTextView productText = rootView.findViewWithTag(productViewTag(pp));
                    if (productText != null) {
                        productText.setBundle(pp.toBundle());
                    }
                }
            }
            updateZoneDescription(rootView);
        }
    }

    private void updateZoneDescription(View rootView) {

        // While an alternative is still to be picked there is no product to describe, so the zone
        // text stays hidden as set by updateRoutesVisibility.
        if (routes.hasViaAlternatives() && routes.getSelectedProduct() == null)
            return;

        SeasonTicketProduct single = routes.getSelectedProduct();

        // The zone text shows when the from zone, the to zone or the selected zone is non-empty.
        boolean hasZoneDescription = !TextUtils.isEmpty(single.fromZone) || !TextUtils.isEmpty(single.toZone) || !TextUtils.isEmpty(single.getSelectedZone());
        TextView zoneDescTxt = rootView.findViewById(R.id.zoneDescTxt);
        zoneDescTxt.setVisibility(hasZoneDescription ? View.VISIBLE : View.GONE);

        // userChoice stays null if there are no groups or the first group has no prices; the
        // all-zones separator and info text then fall back to their defaults.
        ProductPrice userChoice = null;
        // The first price of the first product group.
        if (single.productGroups != null && single.productGroups.length > 0) {
            ProductGroup pg = single.productGroups[0];
            if (pg.prices != null && pg.prices.length > 0) {
                userChoice = pg.prices[0];
            }
        }

        if (hasZoneDescription) {
            String fromZone = single.fromZone;
            String toZone = single.toZone;

            // When both zones are the same, or there is no end zone, use the selected zone as the end
            // zone if there is one.
            String userChoiceZone = single.getSelectedZone();
            // Example: fromZone "1", toZone "1" and selected zone "4" make toZone "4". The plural
            // text then reads "1 and 4", or "1-4" when the first price is valid in all zones. With
            // no selected zone, the text is the singular text plus "1".
            if (userChoiceZone != null && (toZone == null || toZone.equals(fromZone))) {
                toZone = userChoiceZone;
            }

            StringBuilder sb = new StringBuilder();
            if (fromZone.equals(toZone)) {
                sb.append(getString(R.string.valid_in_zone_singular_cap)).append(" ");
                sb.append(fromZone);
            } else {
                sb.append(getString(R.string.valid_in_zone_plural_cap));
                sb.append(" ").append(fromZone);
                if (userChoice != null && userChoice.validInAllZones == true) {
                    sb.append("-");
                } else {
                    sb.append(" ").append(getString(R.string.and)).append(" ");
                }
                sb.append(toZone);
            }
            zoneDescTxt.setText(sb);
        }

        // The all-zones info follows the first price alone and is set even when the zone text is
        // hidden.
        rootView.findViewById(R.id.validAllZonesInfoTxt).setVisibility(userChoice != null && userChoice.validInAllZones ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one headline view per product group of the selected product and, under it, one
     * clickable row per price that has both a price and a description.
     */
    private void populateProfileElements(final View rootView) {
        // Get constants.
        final Context appCtx = getActivity().getApplicationContext();
        final LinearLayout profileList = rootView.findViewById(R.id.list_profile_elements);

        // Populate product lists and add them to the profile elements.
        SeasonTicketProduct single = routes.getSelectedProduct();
        for (ProductGroup pg : single.productGroups) {

            boolean hasVia = routes.hasViaAlternatives();
            boolean hasDesc = pg.description != null && pg.description.length() > 0;

            // Create the item display.
            int retId = hasVia ? R.layout.ticket_machine_season_ticket_profile_headline_via : R.layout.ticket_machine_season_ticket_profile_headline_single;
            final View profile = inflater.inflate(retId, null);

            // Headline
            ((TextView) profile.findViewById(R.id.headlineTxt)).setText(TravelerTypes.fromId(pg.travelerType).title);

            // Products
            final ViewGroup productList = profile.findViewById(R.id.list_product_elements);
            for (ProductPrice pp : pg.prices) {
                final String productDesc = seasonTicketData.getDescription(pp.descriptionKey);
                final Double productPrice = seasonTicketData.getPrice(pp.productId, pp.profileId);

                // A price that is missing or 0, or a description that is missing or empty, drops
                // the row. A group whose prices are all dropped still shows its headline and
                // description.
                if (productPrice == null || productPrice == 0 || productDesc == null || productDesc.length() == 0)
                    continue;

                // Inflate the view and add it to the list.
                ViewGroup product = (ViewGroup) inflater.inflate(R.layout.ticket_machine_season_ticket_product_item, null);
                product.setOnClickListener(itemClickListener);

                // Product
                BundleTextView productText = product.findViewById(R.id.productLbl);
                productText.setText(productDesc);
                productText.setBundle(pp.toBundle());
                // The tags let a row's views be found later with findViewWithTag; see priceViewTag
                // and productViewTag.
                productText.setTag(productViewTag(pp));

                // Price
                final TextView priceText = product.findViewById(R.id.priceTxt);
                priceText.setTag(priceViewTag(pp));
                priceText.setText(PriceFormatter.format(productPrice, appCtx));
                // The spoken price ends with the button description so screen readers announce the
                // row as clickable.
                priceText.setContentDescription(PriceFormatter.formatForAccessibility(productPrice, appCtx) + " " + getString(R.string.contentDescription_button));

                // The row was inflated without a parent, so its root layout parameters were
                // discarded. The row height therefore comes from the dimension resource here, and
                // a separator follows each row.
                RelativeLayout.LayoutParams ctrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.table_row_height_large_dp));
                productList.addView(product, ctrl);
                productList.addView(inflater.inflate(R.layout.listview_separator, productList, false));
            }

            // Description text
            TextView descTxt = profile.findViewById(R.id.descTxt);
            if (hasDesc) {
                descTxt.setText(pg.description);
                descTxt.setVisibility(View.VISIBLE);
            } else {
                descTxt.setVisibility(View.GONE);
            }

            // Add the profile to the view
            profileList.addView(profile);
        }
    }

    /**
     * Tags depend only on the product id. For example, productId 7 gives "viewTagPrice7" and
     * "viewTagProduct7", so prices sharing a product id share a tag.
     */
    private static String priceViewTag(ProductPrice pp) {
        return "viewTagPrice" + pp.productId;
    }

    private static String productViewTag(ProductPrice pp) {
        return "viewTagProduct" + pp.productId;
    }

    final void updateTabVisibility(View rootView) {
        // selectedIndex 0 styles the first tab as active and the second as inactive; any other
        // index does the reverse.
        boolean isVia1 = routes.selectedIndex == 0;
        TabStyler.applyStyle(isVia1, rootView.findViewById(R.id.via_alt1_tab_txt));
        TabStyler.applyStyle(!isVia1, rootView.findViewById(R.id.via_alt2_tab_txt));
    }
}

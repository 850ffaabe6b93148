package no.calvadex.mobile.model.purchase;

import java.util.LinkedHashMap;
import java.util.Map;

import no.calvadex.mobile.model.purchase.product.ProductSelection;

/** The traveller counts a price is asked for, per product selection. */
public class PurchasePrices {
    public final Map<ProductSelection, Integer> travellerCounts = new LinkedHashMap<>();

    /** "count name" for one traveller-count entry, e.g. "2 adults". */
    public static String describe(Map.Entry<ProductSelection, Integer> entry) {
        int count = entry.getValue();
        return count + " " + entry.getKey().travellerType.displayName(false, count);
    }
}

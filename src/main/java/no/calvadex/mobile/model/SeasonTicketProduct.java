package no.calvadex.mobile.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The season tickets sold for one route: its zone range and the product groups (one per traveller
 * type). JSON: {"fromZone", "toZone", "selectedZone", "productGroups": [{@link ProductGroup}]}.
 */
public class SeasonTicketProduct {
    public String fromZone;
    public String toZone;
    /** The zone the user picked when the range is a single zone, or null. */
    public String selectedZone;
    public ProductGroup[] productGroups = new ProductGroup[0];

    public String getSelectedZone() {
        return selectedZone;
    }

    public static SeasonTicketProduct fromJson(JSONObject json) {
        SeasonTicketProduct product = new SeasonTicketProduct();
        product.fromZone = JsonBundles.string(json, "fromZone");
        product.toZone = JsonBundles.string(json, "toZone");
        product.selectedZone = JsonBundles.string(json, "selectedZone");
        JSONArray groups = json.optJSONArray("productGroups");
        product.productGroups = new ProductGroup[groups == null ? 0 : groups.length()];
        for (int i = 0; i < product.productGroups.length; i++) {
            product.productGroups[i] = ProductGroup.fromJson(groups.optJSONObject(i));
        }
        return product;
    }

    public JSONObject toJson() {
        JSONArray groups = new JSONArray();
        for (ProductGroup group : productGroups) {
            groups.put(group.toJson());
        }
        return JsonBundles.object("fromZone", fromZone, "toZone", toZone,
                "selectedZone", selectedZone, "productGroups", groups);
    }
}

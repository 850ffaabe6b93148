package no.calvadex.mobile.model.ticket.selection;

import no.calvadex.mobile.model.cache.data.products.ProductTemplate;
import no.calvadex.mobile.model.zone.ZoneInfo;

/**
 * A product option on the ticket machine's product card: its template and product id, the zones
 * it covers, whether it is free, and the display group it belongs to (a separator goes between groups).
 */
public class SelectableProduct {
    public final ProductTemplate productTemplate;
    public final int productId;
    public final ZoneInfo zoneInfo;
    public final boolean isFree;
    public final int group;

    public SelectableProduct(ProductTemplate productTemplate, int productId, ZoneInfo zoneInfo, boolean isFree, int group) {
        this.productTemplate = productTemplate;
        this.productId = productId;
        this.zoneInfo = zoneInfo;
        this.isFree = isFree;
        this.group = group;
    }
}

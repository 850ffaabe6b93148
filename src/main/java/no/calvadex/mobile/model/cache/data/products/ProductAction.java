package no.calvadex.mobile.model.cache.data.products;

/** An action offered for a product in the product bottom sheet: id and name. */
public class ProductAction {
    public final int id;
    public final String name;

    public ProductAction(int id, String name) {
        this.id = id;
        this.name = name;
    }
}

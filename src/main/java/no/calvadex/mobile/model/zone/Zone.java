package no.calvadex.mobile.model.zone;

/** A fare zone: id, name and the product template sold for travel inside it (0 = none). */
public class Zone {
    public final String id;
    public final String name;
    public final int productTemplateId;

    public Zone(String id, String name, int productTemplateId) {
        this.id = id;
        this.name = name;
        this.productTemplateId = productTemplateId;
    }

    public String getName() {
        return name;
    }
}

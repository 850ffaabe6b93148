package no.calvadex.mobile.model.zone;

/** A zone shown under another guise (e.g. as the detected zone) that keeps the zone it wraps. */
public class ZoneWrapper extends Zone {
    public final Zone wrapped;

    public ZoneWrapper(Zone wrapped) {
        super(wrapped.id, wrapped.name, wrapped.productTemplateId);
        this.wrapped = wrapped;
    }
}

package no.calvadex.mobile.model;

/**
 * Handle a screen gives its server controllers (payment, phone, restore) for the data of this
 * device; created fresh per screen and holding nothing itself.
 */
public class DeviceStore {
}

package no.calvadex.mobile.model;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An additional ticket: an add-on that extends a ticket the user already holds (the parent
 * ticket, or a paper ticket described by {@link TicketExtras}) with more zones or travellers.
 * JSON adds {"parentTicket": {@link AbstractTicket}, "departureZone", "destinationZone", "viaZone",
 * "zones": [..], "zoneCount", "extras": {@link TicketExtras}, "items": [{@link TicketItem}],
 * "codes": [..], "itemState"} to {@link AbstractTicket}'s.
 */
public class AdditionalTicket extends AbstractTicket {
    static final String KIND = "additional";

    public AbstractTicket parentTicket;
    public String departureZone;
    public String destinationZone;
    public String viaZone;
    /** The zones the ticket can be extended into, or null. */
    public String[] zones;
    public int zoneCount;
    public TicketExtras extras;
    /** The user's tickets this one can be attached to, or null. */
    public TicketItem[] items;
    /** The same array as {@link #items}. */
    public TicketItem[] ticketItems;
    /** The ticket codes the purchase applies to. */
    public String[] codes;
    /** The state of the ticket item the product was applied to. */
    public int itemState;

    public AdditionalTicket() {
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public AdditionalTicket(Bundle bundle) {
        readJson(JsonBundles.parse(bundle));
    }

    @Override
    protected String kind() {
        return KIND;
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        parentTicket = AbstractTicket.fromJson(json.optJSONObject("parentTicket"));
        departureZone = JsonBundles.string(json, "departureZone");
        destinationZone = JsonBundles.string(json, "destinationZone");
        viaZone = JsonBundles.string(json, "viaZone");
        zones = JsonBundles.strings(json.optJSONArray("zones"));
        zoneCount = json.optInt("zoneCount");
        extras = TicketExtras.fromJson(json.optJSONObject("extras"));
        JSONArray itemArray = json.optJSONArray("items");
        if (itemArray != null) {
            items = new TicketItem[itemArray.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = TicketItem.fromJson(itemArray.optJSONObject(i));
            }
        }
        ticketItems = items;
        codes = JsonBundles.strings(json.optJSONArray("codes"));
        itemState = json.optInt("itemState");
    }

    @Override
    public JSONObject toJson() {
        JSONArray itemArray = null;
        if (items != null) {
            itemArray = new JSONArray();
            for (TicketItem item : items) {
                itemArray.put(item.toJson());
            }
        }
        return JsonBundles.putAll(super.toJson(),
                "parentTicket", parentTicket == null ? null : parentTicket.toJson(),
                "departureZone", departureZone, "destinationZone", destinationZone,
                "viaZone", viaZone, "zones", zones == null ? null : JsonBundles.array(zones),
                "zoneCount", zoneCount, "extras", extras == null ? null : extras.toJson(),
                "items", itemArray, "codes", codes == null ? null : JsonBundles.array(codes),
                "itemState", itemState);
    }

    /** The ticket this one extends. */
    public AbstractTicket getOriginalTicket() {
        return parentTicket;
    }

    /** The id of the ticket this one extends, 0 without one. */
    public long getTicketId() {
        return parentTicket == null ? 0 : parentTicket.id;
    }

    public int getType() {
        return type;
    }

    public String[] getZones() {
        return zones;
    }

    public String getDepartureZone() {
        return departureZone;
    }

    public void setDepartureZone(String zone) {
        departureZone = zone;
    }

    public String getDestinationZone() {
        return destinationZone;
    }

    public void setDestinationZone(String zone) {
        destinationZone = zone;
    }

    public String getViaZone() {
        return viaZone;
    }

    public void setViaZone(String zone) {
        viaZone = zone;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public String[] getCodes() {
        return codes;
    }

    public void setCodes(String[] codes) {
        this.codes = codes;
    }

    /** The item with the given id, or null. */
    public TicketItem getItem(long itemId) {
        if (items != null) {
            for (TicketItem item : items) {
                if (item.id == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Buys the ticket as the given product for the given codes of an item in the given state. */
    public void applyProduct(Context context, TicketProduct product, String[] codes, int itemState) {
        this.product = product;
        this.renewal = product;
        this.codes = codes;
        this.itemState = itemState;
    }

    /** Starts the ticket for the parent's travellers (none without a parent). */
    public void initialize(Context context, AbstractTicket parent) {
        parentTicket = parent;
        TicketCounts counts = parent == null ? new TicketCounts() : parent.getTravelerCounts();
        travelers = new TicketCounts(counts.getCount(TicketCounts.ADULTS),
                counts.getCount(TicketCounts.CHILDREN));
    }

    public void setExtras(Context context, TicketExtras extras) {
        this.extras = extras;
    }

    /** Same as {@link #setExtras(Context, TicketExtras)}. */
    public void applyExtras(Context context, TicketExtras extras) {
        setExtras(context, extras);
    }
}

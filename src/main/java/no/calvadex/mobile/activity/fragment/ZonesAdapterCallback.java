/*
 * Copies the zone grid's checked zones into the paper ticket fragment's own set and posts message
 * 79 to its handler.
 */
package no.calvadex.mobile.activity.fragment;

import java.util.Set;

import no.calvadex.mobile.activity.adapter.ZoneGridAdapter;

/**
 * Zone grid of the paper ticket description: keeps the checked zones and refreshes Next (79).
 */
public class ZonesAdapterCallback implements ZoneGridAdapter.Listener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public ZonesAdapterCallback(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onZonesChanged(Set<String> checkedZones) {
        // The sets are compared by identity: if the adapter passes the fragment's own set,
        // clearing it first would empty the source before addAll.
        if (fragment.userCheckedZones != checkedZones) {
            fragment.userCheckedZones.clear();
            fragment.userCheckedZones.addAll(checkedZones);
        }
        fragment.handler.sendEmptyMessage(79);
    }
}

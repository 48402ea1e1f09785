/*
 * Wraps a list of BeaconEntry values. The constructor and setter store the given reference as is,
 * so the caller and every holder of this object share one list, and the setter can swap it later.
 */
package com.selvivex.tcappandroid.network.event;

import com.selvivex.tcappandroid.model.poilogging.BeaconEntry;

import java.util.List;

public class SendBeaconDataEvent {
    private List<BeaconEntry> entries;

    public SendBeaconDataEvent(List<BeaconEntry> entries) {
        this.entries = entries;
    }

    public List<BeaconEntry> getBeaconEntries() {
        return entries;
    }

    public void setBeaconEntries(List<BeaconEntry> beaconEntries) {
        this.entries = beaconEntries;
    }
}

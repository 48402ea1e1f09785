/*
 * Wraps one BeaconData value, set by the constructor and read back through getBeaconData; no
 * setter exists, so the reference stays fixed.
 */
package com.selvivex.tcappandroid.network.event;

import com.selvivex.tcappandroid.model.rest.response.beacon.BeaconData;

public class GetBeaconDataResEvent {
    private BeaconData beaconData;

    public GetBeaconDataResEvent(BeaconData beaconData) {
        this.beaconData = beaconData;
    }

    public BeaconData getBeaconData() {
        return beaconData;
    }
}

/*
 * Gson wrapper whose only content is the beacon data object found under the JSON key
 * "beacon_data".
 */
package com.selvivex.tcappandroid.model.rest.response.beacon;

import com.google.gson.annotations.SerializedName;

public class BeaconDataWrapper {
    @SerializedName("beacon_data")
    private BeaconData beaconData;

    public BeaconData getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(BeaconData beaconData) {
        this.beaconData = beaconData;
    }
}

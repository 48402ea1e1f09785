/*
 * Gson model that pairs a list of beacons with a list of beacon locations, read as points of
 * interest.
 */
package com.selvivex.tcappandroid.model.rest.response.beacon;

import com.google.gson.annotations.SerializedName;
import com.selvivex.tcappandroid.model.rest.response.pois.PointOfInterest;

import java.util.List;

public class BeaconData {
    /**
     * Filled from the JSON key "beacons".
     */
    @SerializedName("beacons")
    private List<TCBeacon> beacons;

    /**
     * Filled from the JSON key "beaconLocations", not from a key named "locations".
     */
    @SerializedName("beaconLocations")
    private List<PointOfInterest> locations;

    public List<TCBeacon> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<TCBeacon> beacons) {
        this.beacons = beacons;
    }

    public List<PointOfInterest> getLocations() {
        return locations;
    }

    public void setLocations(List<PointOfInterest> locations) {
        this.locations = locations;
    }
}

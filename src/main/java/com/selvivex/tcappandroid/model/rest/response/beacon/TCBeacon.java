/*
 * Describes one beacon read from JSON: major, minor and the id of its location. The location
 * itself is not read from JSON; it stays null until setLocation gives it a PointOfInterest.
 */
package com.selvivex.tcappandroid.model.rest.response.beacon;

import com.google.gson.annotations.SerializedName;
import com.selvivex.tcappandroid.model.rest.response.pois.PointOfInterest;

public class TCBeacon {

    @SerializedName("major")
    int major;

    @SerializedName("minor")
    int minor;

    @SerializedName("locationId")
    int locationId;

    private PointOfInterest location;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getLocationId() {
        return locationId;
    }

    public PointOfInterest getLocation() {
        return location;
    }

    public void setLocation(PointOfInterest location) {
        this.location = location;
    }
}

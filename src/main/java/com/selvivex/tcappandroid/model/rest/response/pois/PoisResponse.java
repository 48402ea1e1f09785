/*
 * Carries the parsed list of PointOfInterest as its TCResponse data. setPois stores the list and
 * getData returns it, or null until it is set.
 */
package com.selvivex.tcappandroid.model.rest.response.pois;

import com.selvivex.tcappandroid.model.rest.response.TCResponse;

import java.util.ArrayList;

public class PoisResponse extends TCResponse<ArrayList<PointOfInterest>> {

    private ArrayList<PointOfInterest> pois;

    @Override
    public ArrayList<PointOfInterest> getData() {
        return pois;
    }

    public void setPois(ArrayList<PointOfInterest> pois) {
        this.pois = pois;
    }
}

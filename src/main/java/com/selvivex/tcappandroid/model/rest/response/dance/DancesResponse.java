/*
 * Carries the parsed dance list as its TCResponse data. setDancesList stores the list and getData
 * returns it, or null until it is set.
 */
package com.selvivex.tcappandroid.model.rest.response.dance;

import com.selvivex.tcappandroid.model.rest.response.TCResponse;

import java.util.ArrayList;

public class DancesResponse extends TCResponse<ArrayList<Dance>>
{
    private ArrayList<Dance> dances;

    @Override
    public ArrayList<Dance> getData() {
        return dances;
    }

    public void setDancesList(ArrayList<Dance> dancesList) {
        this.dances = dancesList;
    }
}

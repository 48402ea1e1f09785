/*
 * Response whose payload is the list of couples, returned by getData.
 */
package com.selvivex.tcappandroid.model.rest.response.couple;

import com.selvivex.tcappandroid.model.rest.response.TCResponse;

import java.util.ArrayList;

public class CouplesResponse extends TCResponse<ArrayList<Couple>> {

    private ArrayList<Couple> couples;

    @Override
    public ArrayList<Couple> getData() {
        return couples;
    }

    /**
     * Replaces the stored list with the one passed in.
     */
    public void setCouplesList(ArrayList<Couple> couplesList) {
        couples = couplesList;
    }
}

/*
 * Carries the parsed info list as its TCResponse data. setInfoList stores the list and getData
 * returns it, or null if it was never set.
 */
package com.selvivex.tcappandroid.model.rest.response.info;

import com.selvivex.tcappandroid.model.rest.response.TCResponse;

import java.util.ArrayList;

public class InfoResponse extends TCResponse<ArrayList<Info>> {
    private ArrayList<Info> infos;

    @Override
    public ArrayList<Info> getData() {
        return infos;
    }

    public void setInfoList(ArrayList<Info> infoList) {
        this.infos = infoList;
    }
}

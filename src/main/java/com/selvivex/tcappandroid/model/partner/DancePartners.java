/*
 * Groups a list of dance partners with a uid and a sender name; only the list can be read back,
 * and callers change its entries in place.
 */
package com.selvivex.tcappandroid.model.partner;

import java.util.List;

public class DancePartners {

    private String uid;
    private String senderName;
    private List<DancePartner> dancePartnerList;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public List<DancePartner> getDancePartnerList() {
        return dancePartnerList;
    }

    public void setDancePartnerList(List<DancePartner> dancePartnerList) {
        this.dancePartnerList = dancePartnerList;
    }
}

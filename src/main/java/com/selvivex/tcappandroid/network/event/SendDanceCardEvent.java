/*
 * Holds the DancePartners instance given at construction and exposes it through a getter; with no
 * setter the reference stays fixed.
 */
package com.selvivex.tcappandroid.network.event;

import com.selvivex.tcappandroid.model.partner.DancePartners;

public class SendDanceCardEvent {
    private DancePartners dancePartners;

    public SendDanceCardEvent(DancePartners dancePartners) {
        this.dancePartners = dancePartners;
    }

    public DancePartners getDancePartners() {
        return dancePartners;
    }
}

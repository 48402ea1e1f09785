/*
 * Carries one Couple; the overview fragment's bus handler reads its carré number to pick a spot.
 */
package com.selvivex.tcappandroid.opening.event;

import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

public class SwitchToGridEvent {

    private Couple couple;

    public SwitchToGridEvent(Couple couple) {
        this.couple = couple;
    }

    public Couple getCouple() {
        return couple;
    }
}

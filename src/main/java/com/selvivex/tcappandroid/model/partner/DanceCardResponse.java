/*
 * Holder for a dance card value kept as a single string.
 */
package com.selvivex.tcappandroid.model.partner;

public class DanceCardResponse {

    private String dancecard;

    public String getDancecard() {
        return dancecard;
    }

    public void setDancecard(String dancecard) {
        this.dancecard = dancecard;
    }
}

/*
 * Holds the partner noted for one dance: danceId links the entry to its dance, and name starts as
 * an empty string, the value a deleted partner also goes back to. Dance, style, composer and date
 * can only be written here.
 */
package com.selvivex.tcappandroid.model.partner;

public class DancePartner {

    private String name = "";
    private int danceId;
    private String dance;
    private String style;
    private String composer;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDanceId() {
        return danceId;
    }

    public void setDanceId(int danceId) {
        this.danceId = danceId;
    }

    public void setDance(String dance) {
        this.dance = dance;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

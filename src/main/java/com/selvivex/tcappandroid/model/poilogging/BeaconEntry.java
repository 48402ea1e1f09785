/*
 * Records one beacon sighting: a device id, the beacon's major and minor numbers, and the time,
 * which setDate stores as text in the form yyyy-MM-dd HH:mm:ss. The empty constructor leaves every
 * field unset.
 */
package com.selvivex.tcappandroid.model.poilogging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BeaconEntry {

    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN );

    String androidId;
    int major;
    int minor;
    String date;

    public BeaconEntry(){

    }

    public BeaconEntry(String androidId, int major, int minor, Date date) {
        this.androidId = androidId;
        this.major = major;
        this.minor = minor;
        setDate(date);
    }

    public void setDate(Date date) {
        this.date = DATE_FORMAT.format(date);
    }
}

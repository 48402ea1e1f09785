/*
 * Record of one search: the term, an entry count and the search moment, with the moment stored as
 * formatted text.
 */
package com.selvivex.tcappandroid.model.poilogging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchEntry {

    /**
     * Formats as year-month-day, then 24-hour time to the second, using the German locale.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN );

    String searchDate;
    String searchTerm;
    int entryCount;

    /**
     * Leaves every field at its default: null strings and a count of zero.
     */
    public SearchEntry(){

    }

    public SearchEntry(String searchTerm, int entryCount, Date searchDate) {
        this.searchTerm = searchTerm;
        this.entryCount = entryCount;
        setSearchDate(searchDate);
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        // Only the formatted string is kept, so getSearchDate returns text rather than a Date.
        this.searchDate = DATE_FORMAT.format(searchDate);
    }
}

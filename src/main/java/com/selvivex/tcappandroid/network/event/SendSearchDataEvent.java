/*
 * Wraps the list of SearchEntry values given at construction; the getter returns the stored
 * reference itself, so changes made through it reach every holder.
 */
package com.selvivex.tcappandroid.network.event;

import com.selvivex.tcappandroid.model.poilogging.SearchEntry;

import java.util.List;

public class SendSearchDataEvent {
    private List<SearchEntry> entries;

    public SendSearchDataEvent(List<SearchEntry> searchLoggingEntries) {
        this.entries = searchLoggingEntries;
    }

    public List<SearchEntry> getEntries() {
        return entries;
    }
}

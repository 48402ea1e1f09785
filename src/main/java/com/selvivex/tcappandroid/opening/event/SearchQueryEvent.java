/*
 * Wraps a single query string, stored as given (null included) and returned unchanged.
 */
package com.selvivex.tcappandroid.opening.event;

public class SearchQueryEvent {

    private String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    public String getQuery() {return query;}

}

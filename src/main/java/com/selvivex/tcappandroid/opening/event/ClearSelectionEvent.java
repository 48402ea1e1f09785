/*
 * Empty marker object whose type alone carries the message; holds no data.
 */
package com.selvivex.tcappandroid.opening.event;

public class ClearSelectionEvent {

    public ClearSelectionEvent() {
    }
}

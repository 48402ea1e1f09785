/*
 * Empty event type with no data; subscribers react to its type alone.
 */
package com.selvivex.tcappandroid.event;

public class CheckPermissionsAndStuffEvent {

    public CheckPermissionsAndStuffEvent() {
    }
}

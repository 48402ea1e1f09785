/*
 * Posted by BeforehandinfosFragment once the countdown reaches the ball date; it carries no data.
 */
package com.selvivex.tcappandroid.event;

public class RedirectToDancecardEvent {

    public RedirectToDancecardEvent() {
    }
}

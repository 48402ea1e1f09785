/*
 * Event that carries the Throwable from a request that failed.
 */
package com.selvivex.tcappandroid.model.event;

public class RequestErrorEvent {

    private Throwable t;

    public RequestErrorEvent(Throwable t) {
        this.t = t;
    }

    public Throwable getT() {
        return t;
    }
}

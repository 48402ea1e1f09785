/*
 * Wraps the Throwable passed to the constructor and hands it back unchanged through getT.
 */
package com.selvivex.tcappandroid.network.event;

public class SendDanceCardError {
    private Throwable t;

    public SendDanceCardError(Throwable t) {
        this.t = t;
    }

    public Throwable getT() {
        return t;
    }
}

/*
 * Lazily creates one shared Otto Bus. ThreadEnforcer.ANY lets events be posted from any thread.
 */
package com.selvivex.tcappandroid.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class TCBus {

    private static Bus mBus;

    public static Bus get() {
        if (mBus == null)
            mBus = new Bus(ThreadEnforcer.ANY);
        return mBus;
    }

    public static void post(Object event) {
        get().post(event);
    }
}

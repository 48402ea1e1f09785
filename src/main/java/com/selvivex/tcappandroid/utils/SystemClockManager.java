/*
 * Drives a one-second clock: start posts a runnable that calls the listener with the current
 * wall-clock milliseconds and posts itself again a second later, and stop removes it.
 */
package com.selvivex.tcappandroid.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener with the current time once a second on the main thread, while started.
 */
public class SystemClockManager {

    private static final long TICK = 1000;

    private final SystemClockListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onTimeChanged(System.currentTimeMillis());
            handler.postDelayed(this, TICK);
        }
    };

    public SystemClockManager(SystemClockListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Posts without delay, so the first call comes at once; each start adds its own chain of
        // ticks.
        handler.post(tick);
    }

    public void stop() {
        // Removes every pending post of this runnable, so one stop ends all chains.
        handler.removeCallbacks(tick);
    }

    public interface SystemClockListener {
        void onTimeChanged(long time);
    }
}

package com.selvivex.tcappandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.selvivex.tcappandroid.event.TCBus;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tcbackend.BackendServer;

/** Starts the backend stand-in once, points the app at it before the app starts, and gives each test a new bus. */
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Static, so one backend serves every test class in the JVM.
        if (backend == null) {
            backend = BackendServer.start(Paths.get("stubs/backend/data"), Paths.get("target/backend"));
        }
        // Set before any test builds the app, so that it reads the backend's address at start.
        System.setProperty("tc.baseUrl", backend.baseUrl());
        System.setProperty("tc.dancecardBaseUrl", backend.baseUrl());
    }

    /** After a test has stopped the backend (a server that is down), starts a new one and points the app at it. */
    protected static void restartBackend() throws IOException {
        // Cleared so that startBackend() starts a new server rather than keeping the stopped one.
        backend = null;
        startBackend();
    }

    /**
     * Static state that a new process starts without: the bus, Dexter (bound to one Application), ButterKnife's click
     * guard (enabled again by a runnable that a test may end before) and FileProvider's roots (of one test's folders).
     */
    @After
    public void resetProcessState() throws Exception {
        // The next test lazily gets a new bus, free of the subscribers that earlier activities
        // registered.
        staticField(TCBus.class, "mBus").set(null, null);
        staticField(Dexter.class, "instance").set(null, null);
        staticField(DebouncingOnClickListener.class, "enabled").set(null, true);
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper (and so the app's timers) until the condition holds, at most for the given real time. */
    protected static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // The limit is in real time. Each round sleeps 20 ms and advances the looper 100 ms, so
        // the app's timers run about five times faster than the clock.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives the network threads time to deliver their answers to the looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** Starts the app from its launcher activity as Android does and returns the activity it goes on to, or null. */
    protected static ActivityController<MainActivity> startApp() throws InterruptedException {
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        // 20 s leaves room for the loader's 10 s timeout in looper time.
        runUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 20000);
        if (next[0] == null) {
            return null;
        }
        // Built from the splash's own intent, so its extras reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}

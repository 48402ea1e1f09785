/*
 * Fetches six data sets over TCBus. load registers this object, posts one request event per set
 * and arms a ten-second timeout on the main thread. Each @Subscribe handler stores a non-null
 * result on the TCApplication and reports the answer through answered, which counts answers on the
 * main thread. When six answers are in, or the timeout fires first, finish runs once: it
 * unregisters from the bus and tells the listener how many downloads did not arrive. A
 * RequestErrorEvent counts as an answer that brought nothing, so failures can end the wait before
 * the timeout.
 */
package com.selvivex.tcappandroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.model.event.GetCouplesReqEvent;
import com.selvivex.tcappandroid.model.event.GetCouplesResEvent;
import com.selvivex.tcappandroid.model.event.GetDancesReqEvent;
import com.selvivex.tcappandroid.model.event.GetDancesResEvent;
import com.selvivex.tcappandroid.model.event.GetInfoReqEvent;
import com.selvivex.tcappandroid.model.event.GetInfoResEvent;
import com.selvivex.tcappandroid.model.event.GetPasswordReqEvent;
import com.selvivex.tcappandroid.model.event.GetPasswordResEvent;
import com.selvivex.tcappandroid.model.event.GetPoisReqEvent;
import com.selvivex.tcappandroid.model.event.GetPoisResEvent;
import com.selvivex.tcappandroid.model.event.RequestErrorEvent;
import com.selvivex.tcappandroid.network.event.GetBeaconDataEvent;
import com.selvivex.tcappandroid.network.event.GetBeaconDataResEvent;

/**
 * Loads the couples, dances, infos, password, points of interest and beacon data through TCTacosApiService
 * and hands each to TCApplication, which caches it.
 */
public class DataLoader {

    private static final String TAG = "DataLoader";
    /**
     * Must match the number of request events load posts; finish runs when the answer count
     * reaches it.
     */
    private static final int DOWNLOAD_COUNT = 6;
    /**
     * Milliseconds before the timeout runnable finishes the load with whatever has arrived.
     */
    private static final long TIMEOUT = 10000;

    private final TCApplication application;
    // The answers come on Retrofit's callback thread; counting and finishing happen on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadFinishedListener listener;
    /**
     * Counts every answer, failed ones included, while remainingDownloads only drops for answers
     * that carried data.
     */
    private int answers;
    private long remainingDownloads;
    /**
     * Set by finish; answers that come later are ignored, and it is the value isDone reports.
     */
    private boolean done;

    /**
     * Posted by load and removed by finish, so it runs at most once per load, and only if six
     * answers did not come in time.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Timed out with " + remainingDownloads + " downloads remaining");
            finish();
        }
    };

    public DataLoader(TCApplication application) {
        this.application = application;
    }

    /**
     * Resets the counters before registering and posting, so a repeated load starts again from six
     * remaining; registering comes before the requests so their answers find a subscriber.
     */
    public void load(DownloadFinishedListener listener) {
        this.listener = listener;
        answers = 0;
        done = false;
        remainingDownloads = DOWNLOAD_COUNT;

        TCBus.get().register(this);
        handler.postDelayed(timeout, TIMEOUT);

        TCBus.post(new GetCouplesReqEvent());
        TCBus.post(new GetDancesReqEvent());
        TCBus.post(new GetInfoReqEvent());
        TCBus.post(new GetPasswordReqEvent());
        TCBus.post(new GetPoisReqEvent());
        TCBus.post(new GetBeaconDataEvent());
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Like the handlers below: a null body is not stored and is counted as an answer that did not
     * arrive.
     */
    @Subscribe
    public void onCouples(GetCouplesResEvent event) {
        if (event.getBody() != null) {
            application.setCouples(event.getBody());
        }
        answered(event.getBody() != null);
    }

    @Subscribe
    public void onDances(GetDancesResEvent event) {
        if (event.getBody() != null) {
            application.setDances(event.getBody());
        }
        answered(event.getBody() != null);
    }

    @Subscribe
    public void onInfos(GetInfoResEvent event) {
        if (event.getBody() != null) {
            application.setInfos(event.getBody());
        }
        answered(event.getBody() != null);
    }

    @Subscribe
    public void onPassword(GetPasswordResEvent event) {
        if (event.getBody() != null) {
            application.setPassword(event.getBody());
        }
        answered(event.getBody() != null);
    }

    @Subscribe
    public void onPois(GetPoisResEvent event) {
        if (event.getPoisResponse() != null) {
            application.setPois(event.getPoisResponse());
        }
        answered(event.getPoisResponse() != null);
    }

    @Subscribe
    public void onBeaconData(GetBeaconDataResEvent event) {
        if (event.getBeaconData() != null) {
            application.setBeaconData(event.getBeaconData());
        }
        answered(event.getBeaconData() != null);
    }

    /**
     * A failed request still counts toward the six answers, so one failure does not hold the load
     * until the timeout.
     */
    @Subscribe
    public void onRequestError(RequestErrorEvent event) {
        Log.e(TAG, "Download failed", event.getT());
        answered(false);
    }

    /**
     * Counting runs on the main thread, the same thread as the timeout, so the two never race over
     * the counters. Example: five bodies and one error give six answers with remainingDownloads at
     * 1, so the listener gets 1.
     */
    private void answered(final boolean arrived) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After a timeout the load is over; a late answer must not count or call finish a
                // second time.
                if (done) {
                    return;
                }
                answers++;
                if (arrived) {
                    remainingDownloads--;
                }
                if (answers == DOWNLOAD_COUNT) {
                    finish();
                }
            }
        });
    }

    /**
     * Marks done first, then stops the timeout and leaves the bus, so neither path can run finish
     * again before the listener is told.
     */
    private void finish() {
        done = true;
        handler.removeCallbacks(timeout);
        TCBus.get().unregister(this);
        listener.onFinished(remainingDownloads);
    }

    /**
     * Receives the number of downloads without data; 0 means all six arrived.
     */
    public interface DownloadFinishedListener {
        void onFinished(long remainingDownloads);
    }
}

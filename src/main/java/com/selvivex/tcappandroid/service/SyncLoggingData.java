/*
 * Periodically hands the locally logged beacon and search entries over for upload. schedule
 * registers a one-off Google Play services task. onRunTask posts both lists on TCBus as send
 * events and returns RESULT_RESCHEDULE, so the task runs again later.
 */
package com.selvivex.tcappandroid.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.network.event.SendBeaconDataEvent;
import com.selvivex.tcappandroid.network.event.SendSearchDataEvent;
import com.selvivex.tcappandroid.utils.SPManager;

public class SyncLoggingData extends GcmTaskService {

    private static final String TASK_TAG = "SyncLoggingData";

    /**
     * The task may start between 300 and 900 seconds (5 to 15 minutes) after scheduling, and only
     * with a connection. setUpdateCurrent with the fixed tag replaces a pending task of this
     * service instead of adding another.
     */
    public static void schedule(Context context) {
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        OneoffTask task = new OneoffTask.Builder()

                // service and tag for the task
                .setService(SyncLoggingData.class)
                .setTag(TASK_TAG)

                // only execute in specific time window
                .setExecutionWindow(300L, 900L)

                // only execute with a network connection
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)

                // update existing task with provided settings
                .setUpdateCurrent(true)

                // keep the task across device reboots
                .setPersisted(true)

                .build();

        mGcmNetworkManager.schedule(task);
    }

    @Override
    public void onInitializeTasks() {
        // GcmNetworkManager calls this when its scheduled tasks were wiped, such as after an app
        // or Play services update, so the task is registered again here.
        SyncLoggingData.schedule(this);
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.d(TASK_TAG, "LOG");
        // The entries are only read here; nothing in this method clears them.
        TCBus.post(new SendBeaconDataEvent(SPManager.getBeaconLoggingEntries()));
        TCBus.post(new SendSearchDataEvent(SPManager.getSearchLoggingEntries()));
        return GcmNetworkManager.RESULT_RESCHEDULE;
    }
}

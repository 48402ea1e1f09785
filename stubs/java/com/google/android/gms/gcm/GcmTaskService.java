// Stand-in for Google Play services' GcmTaskService, which no registry serves: Play services starts it with the
// task's tag in the extra EXTRA_TAG ("tag") when the task's window opens; onRunTask then runs on the service's
// single worker thread, as in Play services. When it returns, the main thread drops the task from GcmNetworkManager
// unless it asked to be rescheduled, and the service stops itself (stopSelf(startId)). The action
// SERVICE_ACTION_INITIALIZE calls onInitializeTasks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {
    public static final String EXTRA_TAG = "tag";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GcmTaskService");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) onInitializeTasks();
        if (tag == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(() -> {
            int result = GcmNetworkManager.RESULT_FAILURE;
            try {
                result = onRunTask(new TaskParams(tag));
            } finally {
                int r = result;
                main.post(() -> {
                    GcmNetworkManager.getInstance(this).finished(tag, getClass().getName(), r);
                    stopSelf(startId);
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}

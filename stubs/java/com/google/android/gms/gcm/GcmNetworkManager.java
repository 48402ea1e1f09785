// Stand-in for Google Play services' GcmNetworkManager, which no registry serves: one per application, it keeps
// the scheduled tasks by tag (field tasks). It runs nothing by itself: Play services would start the task's
// service when the window opens (see GcmTaskService for the start intent).
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0, RESULT_RESCHEDULE = 1, RESULT_FAILURE = 2;
    private static GcmNetworkManager instance;
    private final Context app;
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    private GcmNetworkManager(Context app) { this.app = app; }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new GcmNetworkManager(app);
        return instance;
    }

    public synchronized void schedule(Task task) {
        if (task.isUpdateCurrent() || !tasks.containsKey(task.getTag())) tasks.put(task.getTag(), task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
            if (it.next().getServiceName().equals(service.getName())) it.remove();
        }
    }

    synchronized void finished(String tag, String serviceName, int result) {
        Task task = tasks.get(tag);
        if (result != RESULT_RESCHEDULE && task != null && task.getServiceName().equals(serviceName)) tasks.remove(tag);
    }
}

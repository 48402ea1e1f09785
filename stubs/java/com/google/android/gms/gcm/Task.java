// Stand-in for Google Play services' GCM Task, which no registry serves: what a scheduled task was built with.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    private final String serviceName, tag;
    private final int requiredNetwork;
    private final boolean persisted, updateCurrent;

    Task(String serviceName, String tag, int requiredNetwork, boolean persisted, boolean updateCurrent) {
        if (serviceName == null || tag == null) throw new IllegalArgumentException("a task needs a service and a tag");
        this.serviceName = serviceName;
        this.tag = tag;
        this.requiredNetwork = requiredNetwork;
        this.persisted = persisted;
        this.updateCurrent = updateCurrent;
    }

    public String getServiceName() { return serviceName; }

    public String getTag() { return tag; }

    public boolean isUpdateCurrent() { return updateCurrent; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + tag + ", " + serviceName + ", network " + requiredNetwork + (persisted ? ", persisted" : "") + "]";
    }
}

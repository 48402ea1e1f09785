// Stand-in for Google Play services' GCM TaskParams, which no registry serves: the tag of the task being run.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag) { this.tag = tag; }

    public String getTag() { return tag; }
}

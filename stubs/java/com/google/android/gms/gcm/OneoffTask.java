// Stand-in for Google Play services' GCM OneoffTask, which no registry serves: a task run once within a window
// (seconds from scheduling), built by its Builder.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart, windowEnd;

    private OneoffTask(Builder b) {
        super(b.service, b.tag, b.requiredNetwork, b.persisted, b.updateCurrent);
        windowStart = b.windowStart;
        windowEnd = b.windowEnd;
    }

    @Override
    public String toString() {
        return super.toString() + " window " + windowStart + "-" + windowEnd + " s";
    }

    public static class Builder {
        private String service, tag;
        private long windowStart, windowEnd;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean persisted, updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExecutionWindow(long startSeconds, long endSeconds) {
            windowStart = startSeconds;
            windowEnd = endSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int networkState) {
            requiredNetwork = networkState;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public OneoffTask build() {
            // Only an end before the start is rejected here, and an unset window passes as 0 to 0;
            // Play services' builder also rejects a missing window and a start equal to the end.
            if (windowEnd < windowStart) throw new IllegalArgumentException("execution window ends before it starts");
            return new OneoffTask(this);
        }
    }
}
